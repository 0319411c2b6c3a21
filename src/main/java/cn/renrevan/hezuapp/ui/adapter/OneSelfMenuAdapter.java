/*
 * Backs a personal menu list from an array of labels, and a login flag decides how many rows there
 * are and how they look. When logged out, the last two labels are left off and each row shows its
 * label and icon. When logged in, one row is added: positions 0 to 3 show labels 0 to 3, position
 * 4 is a gray separator, and positions 5 and 6 show labels 4 and 5 without an icon.
 * setLoginAndRefresh switches between the two modes.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;

public class OneSelfMenuAdapter extends BaseAdapter {
    private final String[] mTxtArr;
    private final LayoutInflater mInflater;
    private final Context mCtx;
    /**
     * Starts false, so a new adapter is in logged-out mode until setLoginAndRefresh is called.
     */
    private boolean mIsLogin;

    public OneSelfMenuAdapter(Context ctx, String[] arr) {
        mTxtArr = arr;
        mCtx = ctx;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setLoginAndRefresh(boolean isLogin){
        mIsLogin = isLogin;
        // Makes the list call getCount again and rebind its rows for the new mode.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For a 6-label array, logged in gives 6 + 1 = 7 rows and logged out gives 6 - 2 = 4 rows.
        if(mIsLogin){
            // one extra row for the separator
            return mTxtArr.length + 1;
        }else{
            // the last two items are only shown when logged in
            return mTxtArr.length - 2;
        }
    }

    @Override
    public Object getItem(int position) {
        // Indexes the raw array with no separator offset. getView subtracts one itself for rows
        // after the separator.
        return mTxtArr[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.oneself_menu_list_item, null);
            vh = new ViewHolder();
            vh.txt = (TextView) convertView.findViewById(R.id.item_txt);
            vh.img = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if(mIsLogin) {
            // Visibility and background are reset in every branch because a recycled view may have
            // been the separator or a label row before.
            if (position == 4) {
                vh.txt.setVisibility(View.GONE);
                vh.img.setVisibility(View.GONE);
                convertView.setBackgroundColor(mCtx.getResources().getColor(R.color.frame_gray_bg));
            } else if (position > 4 && position < 7) {
                // second part
                vh.txt.setText((String) getItem(position - 1));
                // INVISIBLE keeps the icon's space, so these labels line up with the ones above
                // the separator.
                vh.img.setVisibility(View.INVISIBLE);
                vh.txt.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(Color.WHITE);
            } else if (position < 4) {
                vh.txt.setText((String) getItem(position));
                vh.img.setVisibility(View.VISIBLE);
                vh.txt.setVisibility(View.VISIBLE);
                convertView.setBackgroundColor(Color.WHITE);
            }
        }else{
            vh.txt.setText((String) getItem(position));
            vh.img.setVisibility(View.VISIBLE);
            vh.txt.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.WHITE);
        }
        
        return convertView;
    }

    private class ViewHolder {
        TextView txt;
        ImageView img;
    }
}
