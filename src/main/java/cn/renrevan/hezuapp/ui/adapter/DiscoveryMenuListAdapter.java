/*
 * List adapter for the discovery menu, with one icon-and-label row per pair. It uses the
 * view-holder pattern so recycled rows skip the view lookups.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;

import java.util.List;

/**
 * 发现页菜单：每行一个图标（first，drawable id）和一段文字（second）
 */
public class DiscoveryMenuListAdapter extends BaseAdapter {
    private final List<Pair<Integer, String>> mItems;
    private final LayoutInflater mInflater;

    public DiscoveryMenuListAdapter(Context ctx, List<Pair<Integer, String>> items) {
        mItems = items;
        // The inflater is fetched once here and reused for every new row.
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Only a new row is inflated and gets its holder. A recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.discovery_menu_list_item, null);
            vh = new ViewHolder();
            vh.img = (ImageView) convertView.findViewById(R.id.item_img);
            vh.txt = (TextView) convertView.findViewById(R.id.item_txt);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Pair<Integer, String> item = mItems.get(position);
        // first must be a drawable resource id, because it is passed straight to setImageResource.
        vh.img.setImageResource(item.first);
        vh.txt.setText(item.second);

        return convertView;
    }

    /**
     * Caches a row's two views so a recycled row needs no findViewById calls.
     */
    private class ViewHolder {
        ImageView img;
        TextView txt;
    }
}
