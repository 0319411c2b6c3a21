/*
 * Builds the private-chat dropdown menu: a transparent, wrap-content popup holding a list of
 * labels from private_chat_more_win_items, with icons chosen by position. The first row toggles
 * between deleting and adding a friend. Its label lives in mTxts[0] and its icon follows isFriend,
 * and refreshFriendState rewrites both and then redraws. Row clicks go to the caller's listener by
 * position, and a transparent placeholder closes the popup when tapped.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;

/**
 * 在私聊界面中的更多按钮弹出下拉菜单
 */

public class PrivateChatMorePopupWindow extends PopupWindow {

    private final LayoutInflater mInflater;
    private ListView mListView;
    private ItemAdapter mAdapter;
    /**
     * Mutable labels: index 0 is overwritten with the friend-state text, so the resource array
     * needs at least one item.
     */
    private final String[] mTxts;
    private final Context mCtx;

    // 是否是好友
    private boolean isFriend;

    public PrivateChatMorePopupWindow(Context ctx, AdapterView.OnItemClickListener onItemClickListener, boolean isFriend){
        mCtx = ctx;
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTxts = mCtx.getResources().getStringArray(R.array.private_chat_more_win_items);
        // When already a friend, the first label becomes the delete-friend text; otherwise the
        // resource's own first item is shown until refreshFriendState runs.
        if(isFriend){
            mTxts[0] = "删除好友";
        }
        init(onItemClickListener);
        // Assigned after init; the adapter reads it only in getView, when rows are drawn.
        this.isFriend = isFriend;
    }

    private void init(AdapterView.OnItemClickListener onItemClickListener){
        View view = mInflater.inflate(R.layout.more_win_layout,null);
        mListView = view.findViewById(R.id.list_view);

        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        // With a background set, outside touches and focus let a tap elsewhere or the back key
        // close the menu.
        setFocusable(true);

        mAdapter = new ItemAdapter();
        mListView.setAdapter(mAdapter);

        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The caller's listener gets the row position: 0 friend toggle, 1 profile, 2 blacklist,
        // matching the icons getView assigns.
        mListView.setOnItemClickListener(onItemClickListener);

        final LinearLayout placeholder = view.findViewById(R.id.placeholder);
        // Alpha 0 hides the placeholder while it still takes clicks, so tapping the empty area it
        // covers closes the popup.
        placeholder.setAlpha(0);
        placeholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()){
                    dismiss();
                }
            }
        });
    }

    /**
     * Updates the flag, which picks row 0's icon, and row 0's label, then redraws. Unlike the
     * constructor, it writes a label in both cases; for example, false gives the add-friend text
     * with add_friends_ic.
     */
    public void refreshFriendState(boolean isFriend){
        this.isFriend = isFriend;
        if(isFriend){
            mTxts[0] = "删除好友";
        }else {
            mTxts[0] = "加为好友";
        }
        mAdapter.notifyDataSetChanged();
    }

    private class ItemAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mTxts.length;
        }

        @Override
        public Object getItem(int position) {
            return mTxts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are recycled through the ViewHolder tag; the label is set for every position
            // and the icon for positions 0 to 2, replacing a recycled row's old content.
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.more_win_list_item,null);

                vh = new ViewHolder();
                vh.txt = convertView.findViewById(R.id.item_txt);
                vh.img = convertView.findViewById(R.id.item_ic);

                convertView.setTag(vh);
            }else {
                vh = (ViewHolder)convertView.getTag();
            }

            vh.txt.setText((String)getItem(position));
            switch (position){
                case 0 : {
                    vh.img.setImageResource(isFriend ? R.drawable.clear_ic : R.drawable.add_friends_ic);
                    break;
                }
                case 1 : {
                    vh.img.setImageResource(R.drawable.friend_profile_ic);
                    break;
                }
                case 2 : {
                    vh.img.setImageResource(R.drawable.add_to_black_list_ic);
                    break;
                }
            }

            return convertView;
        }

        /**
         * Caches the two child views so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder{
            ImageView img;
            TextView txt;
        }
    }

}
