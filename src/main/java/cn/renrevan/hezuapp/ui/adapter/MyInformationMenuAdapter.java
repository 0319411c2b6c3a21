/*
 * Turns a list of string pairs into rows of a menu: the first string is the label and the second
 * picks how the row is drawn. An empty label makes a gray spacer row with every child hidden. A
 * second string starting with é makes a portrait row whose image URL is the rest of that string. A
 * second string starting with !é shows the text after the marker with no arrow, and any other
 * value shows as detail text with the arrow. Every branch sets all four child visibilities and the
 * background, which a recycled row needs.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.ui.widget.CircularImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyInformationMenuAdapter extends BaseAdapter{
    /**
     * Kept by reference; getItem returns these pairs themselves.
     */
    private final List<Pair<String, String>> mItemList;
    private final LayoutInflater inflater;
    private final Context mCtx;

    public MyInformationMenuAdapter(Context ctx, List<Pair<String, String>> items){
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemList = items;
        mCtx = ctx;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.my_information_menu_item, null);
            holder.itemTxt = (TextView)convertView.findViewById(R.id.item_txt);
            holder.itemDetailTxt = (TextView)convertView.findViewById(R.id.item_detail_txt);
            holder.portraitImg = (CircularImageView) convertView.findViewById(R.id.portrait_img);
            holder.arrowImg = (ImageView)convertView.findViewById(R.id.arrow_ic);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast is unchecked, relying on mItemList holding only String pairs.
        Pair<String, String> item = (Pair<String, String>)getItem(position);

        // Only the label is tested here; the second string of a spacer row is ignored.
        if(TextUtils.isEmpty(item.first)){
            holder.itemTxt.setVisibility(View.GONE);
            holder.itemDetailTxt.setVisibility(View.GONE);
            holder.portraitImg.setVisibility(View.GONE);
            holder.arrowImg.setVisibility(View.GONE);
            convertView.setBackgroundColor(mCtx.getResources().getColor(R.color.frame_gray_bg));
        }else if(item.second.startsWith("é")){ //portrait
            holder.itemTxt.setVisibility(View.VISIBLE);
            holder.itemTxt.setText(item.first);
            // The detail text is INVISIBLE rather than GONE, so it keeps its space beside the
            // portrait.
            holder.itemDetailTxt.setVisibility(View.INVISIBLE);
            holder.portraitImg.setVisibility(View.VISIBLE);
            // A value that is only the marker yields an empty URL, so the built-in default
            // portrait is set with no load.
            if(TextUtils.isEmpty(getPortraitDownloadurl(item.second))){
                holder.portraitImg.setImageResource(R.drawable.portrait_default);
            }else {
                // These options are rebuilt on each bind of a portrait row: memory and disk
                // caching, with the default portrait shown while loading.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .showImageOnLoading(R.drawable.portrait_default).build();

                ImageLoader.getInstance().displayImage(getPortraitDownloadurl(item.second), holder.portraitImg, options);
            }
            holder.arrowImg.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.WHITE);
        }else{
            holder.itemTxt.setVisibility(View.VISIBLE);
            holder.itemTxt.setText(item.first);
            holder.itemDetailTxt.setVisibility(View.VISIBLE);
            holder.itemDetailTxt.setText(item.second);
            holder.portraitImg.setVisibility(View.GONE);
            holder.arrowImg.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(Color.WHITE);
            // For a value of !éFixed, indexOf finds the marker at 0, the substring from index 2
            // shows Fixed, and the arrow is hidden.
            if(item.second.startsWith("!é")){
                holder.itemDetailTxt.setText(item.second.substring(item.second.indexOf("!é") + 2));
                holder.arrowImg.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's four child views for reuse when the row is recycled.
     */
    private class ViewHolder{
        private TextView itemTxt;
        private TextView itemDetailTxt;
        private ImageView arrowImg;
        private CircularImageView portraitImg;
    }

    private String getPortraitDownloadurl(String str){
        // Returns everything after the first é, so éabc gives abc. With no é, indexOf returns -1
        // and substring(0) returns the whole string; null or empty input returns null.
        return TextUtils.isEmpty(str) ? null : str.substring(str.indexOf("é")+1);
    }
}
