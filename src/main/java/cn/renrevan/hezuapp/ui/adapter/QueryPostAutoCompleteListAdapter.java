/*
 * Adapts name and count pairs to a suggestion list built on the pinyin auto-complete base class.
 * Each pair is rendered as its name plus its count followed by the place unit. Rows are recycled
 * through a holder stored as the tag, and only the name is handed to the base class as each item's
 * text.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;

import java.util.List;

/**
 * field1: name (key)
 * field2: count, shown with the place unit
 */
public class QueryPostAutoCompleteListAdapter extends PinyinAutoCompleteListAdapter<Pair<String, String>> {

    private final Context mctx;

    public QueryPostAutoCompleteListAdapter(List<Pair<String, String>> objects, Context ctx) {
        super(objects);

        mctx = ctx;
    }

    /**
     * Row views are inflated once and reused through the holder; both texts are reset on every
     * call, so recycled rows never show a stale pair.
     */
    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null)
        {
            convertView = ((LayoutInflater)mctx.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.query_post_auto_complete_list_item, null);

            holder = new ViewHolder();
            holder.txt = (TextView) convertView.findViewById(R.id.txt);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // getItem returns Object, so this cast to the pair type is unchecked.
        Pair<String, String> pair = (Pair<String, String>)getItem(position);
        holder.txt.setText(pair.first);
        // Example: a pair whose second field is "12" shows 12 followed directly by the place_unit
        // string, with no space added.
        holder.num.setText(pair.second + mctx.getString(R.string.place_unit));

        return convertView;
    }

    @Override
    protected String getAutoCompleteTextListFromData(Pair<String, String> obj) {
        // Only the first field is passed on, so the count never takes part in the base class's
        // text.
        return obj.first;
    }

    private class ViewHolder
    {
        TextView txt;
        TextView num;
    }
}
