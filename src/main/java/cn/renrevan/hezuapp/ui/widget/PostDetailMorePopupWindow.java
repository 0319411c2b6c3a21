/*
 * Builds a transparent, wrap-content dropdown menu whose rows come from the
 * post_detail_more_win_items string array, each with an icon chosen by position. The constructor
 * loads the inflater and labels, then init wires the list, the adapter and the caller's item-click
 * listener, so row clicks are handled outside this class by position. Callers push the post's
 * collected state through setIsCollection, which swaps the second row's label on the next redraw.
 * A transparent placeholder in the layout closes the popup when tapped.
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
 * 在帖子详情的更多菜单的PopupWindow
 */

public class PostDetailMorePopupWindow extends PopupWindow {

    /**
     * Shared by init and the adapter, so the root layout and every row come from the same
     * context's inflater.
     */
    private final LayoutInflater mInflater;
    private ListView mListView;
    private ItemAdapter mAdapter;
    /**
     * Row labels; the adapter's count is this array's length, so the resource decides how many
     * rows appear, while getView only assigns icons to positions 0 to 2.
     */
    private final String[] mTxts;
    private final Context mCtx;

    // 是否已经收藏了该帖子
    private boolean mIsCollection;

    public PostDetailMorePopupWindow(Context ctx, AdapterView.OnItemClickListener onItemClickListener){
        mCtx = ctx;
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTxts = mCtx.getResources().getStringArray(R.array.post_detail_more_win_items);
        // init runs last because it creates the adapter, which reads mTxts and mInflater.
        init(onItemClickListener);
    }

    private void init(AdapterView.OnItemClickListener onItemClickListener){
        View view = mInflater.inflate(R.layout.more_win_layout,null);
        mListView = view.findViewById(R.id.list_view);

        // With a background set, outside touches and focus let a tap elsewhere or the back key
        // close the menu; a transparent drawable keeps the layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);

        mAdapter = new ItemAdapter();
        mListView.setAdapter(mAdapter);

        setContentView(view);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        // The caller's listener gets the row position, in the same order getView uses: 0 share, 1
        // collect toggle, 2 report.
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
     * 让mAdapter刷新一下，以改变收藏的状态显示
     * @param val 是否收藏（是 / 否）
     */
    public void setIsCollection(boolean val){
        // The flag is stored before the redraw so the rebuilt row 1 reads the new value; for
        // example, true makes row 1 show the remove_collection string.
        mIsCollection  = val;
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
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
            // and the icon for positions 0 to 2, overwriting what a recycled row showed before.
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
                    vh.img.setImageResource(R.drawable.share_ic);
                    break;
                }
                case 1 : {
                    vh.img.setImageResource(R.drawable.collection_ic);
                    // Row 1 replaces its array label with the remove or add string, depending on
                    // mIsCollection.
                    if(mIsCollection) {
                        vh.txt.setText(mCtx.getString(R.string.remove_collection));
                    }else {
                        vh.txt.setText(mCtx.getString(R.string.add_collection));
                    }
                    break;
                }
                case 2 : {
                    vh.img.setImageResource(R.drawable.report_ic);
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
