/*
 * Shows a full-width share sheet: a popup holding a grid of platforms, where each cell shows the
 * icon and name at the same index of the two arrays passed in. The constructor inflates and
 * configures the window, checks the arrays and attaches the grid adapter. Callers then attach
 * their own listeners for the close button and for grid taps, which report the tapped position
 * into those arrays. Showing and hiding use the SharePopupAnimation style.
 */
package cn.renrevan.hezuapp.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;

/**
 * 分享平台PopupWindow
 */

public class SharePlatformWindow extends PopupWindow {

    /**
     * Drawable resource ids; index i pairs with mNames[i]. The array is stored by reference, so
     * later changes by the caller show on the next redraw.
     */
    private final int[] mIconIds;
    private final String[] mNames;
    private GridView mPlatformGrid;
    private ImageButton mCloseBtn;
    private final Context mCtx;

    /**
     * iconIds and names are paired by index and must have the same length, otherwise the
     * constructor throws.
     */
    public SharePlatformWindow(Context ctx, int[] iconIds, String[] names) {
        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.share_platform_win_layout,null);
        setContentView(view);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // With a background set, outside touches and focus let a tap elsewhere or the back key
        // close the sheet.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);

        setAnimationStyle(R.style.SharePopupAnimation);

        this.mCtx = ctx;
        this.mIconIds = iconIds;
        this.mNames = names;

        // A null array fails here with a NullPointerException instead of this exception.
        if(mNames.length != mIconIds.length){
            throw new RuntimeException("分享平台名称和图标数不匹配!");
        }

        mPlatformGrid = view.findViewById(R.id.platform_grid);
        mPlatformGrid.setAdapter(new PlatformGridAdapter());

        // The close button gets no listener of its own, so a tap on it does nothing until the
        // caller passes one through setCancelButtOnClickListener.
        mCloseBtn = view.findViewById(R.id.close_btn);
    }

    /**
     * 设置取消按钮的点击监听器
     * @param listener View.OnClickListener
     */
    public void setCancelButtOnClickListener(View.OnClickListener listener){
        // A null listener is ignored rather than clearing an existing one, so once a listener is
        // set it can only be replaced.
        if(mCloseBtn != null && listener != null) {
            mCloseBtn.setOnClickListener(listener);
        }
    }

    /**
     * 设置平台选择项单击监听器
     * @param listener OnItemClickListener
     */
    public void setPlatformGridOnItemClickListener(AdapterView.OnItemClickListener listener){
        // As with the close button, null is ignored; the listener receives the position, which
        // indexes both mIconIds and mNames.
        if(mPlatformGrid != null && listener != null) {
            mPlatformGrid.setOnItemClickListener(listener);
        }
    }

    private class PlatformGridAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Count follows mNames; the constructor's length check means mIconIds[position] in
            // getView stays in range.
            return mNames.length;
        }

        @Override
        public Object getItem(int position) {
            return mNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if(convertView == null){
                // The inflater is fetched only when a new cell is created; recycled cells reuse
                // their ViewHolder from the tag.
                LayoutInflater inflater = (LayoutInflater) mCtx
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.share_platform_win_item,null);
                vh = new ViewHolder();
                vh.icon = convertView.findViewById(R.id.platform_icon);
                vh.name = convertView.findViewById(R.id.platform_txt);
                convertView.setTag(vh);
            }else {
                vh = (ViewHolder)convertView.getTag();
            }
            // Both views are rewritten on every call, so a recycled cell never keeps another
            // platform's icon or name.
            vh.icon.setImageResource(mIconIds[position]);
            vh.name.setText(mNames[position]);

            return convertView;
        }

        /**
         * Caches the icon and name views so findViewById runs only when a cell is first inflated.
         */
        private class ViewHolder{
            ImageView icon;
            TextView name;
        }
    }
}
