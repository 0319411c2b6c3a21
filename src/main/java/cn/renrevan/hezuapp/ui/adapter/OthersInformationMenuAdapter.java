/*
 * Turns a list of label/value pairs into menu rows whose kind depends on the pair's contents. An
 * empty label makes a gray separator row with every child hidden. A value starting with the single
 * marker character makes a portrait row, loading the URL that follows the marker into a circular
 * image. A value starting with the two-character marker shows the text after it with no arrow. Any
 * other value is shown as detail text next to an arrow. Each branch sets the visibility of all
 * four children and the row background, because rows are recycled between kinds.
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

public class OthersInformationMenuAdapter extends BaseAdapter{
    private final LayoutInflater inflater;
    private final List<Pair<String, String>> mItemList;
    private final Context mCtx;

    public OthersInformationMenuAdapter(Context ctx, List<Pair<String, String>> items){
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemList = items;
        mCtx = ctx;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return mItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View currView, ViewGroup viewGroup) {
        ViewHolder vh ;
        if(currView == null){
            vh = new ViewHolder();
            currView = inflater.inflate(R.layout.my_information_menu_item, null);
            vh.itemTxt = (TextView)currView.findViewById(R.id.item_txt);
            vh.itemDetailTxt = (TextView)currView.findViewById(R.id.item_detail_txt);
            vh.portraitImg = (CircularImageView)currView.findViewById(R.id.portrait_img);
            vh.arrowImg = (ImageView)currView.findViewById(R.id.arrow_ic);
            currView.setTag(vh);
        }else{
            vh = (ViewHolder)currView.getTag();
        }

        Pair<String, String> item = (Pair<String, String>)getItem(i);
        // TextUtils.isEmpty treats a null label and an empty label alike, so either one makes a
        // separator row.
        if(TextUtils.isEmpty(item.first)){
            vh.itemTxt.setVisibility(View.GONE);
            vh.itemDetailTxt.setVisibility(View.GONE);
            vh.portraitImg.setVisibility(View.GONE);
            vh.arrowImg.setVisibility(View.GONE);
            currView.setBackgroundColor(mCtx.getResources().getColor(R.color.frame_gray_bg));
        }else{
            // For a non-empty label the value must not be null, since startsWith is called on it
            // here.
            if(item.second.startsWith("é")) { // portrait url follows the marker
                vh.itemTxt.setVisibility(View.VISIBLE);
                vh.itemTxt.setText(item.first);
                vh.itemDetailTxt.setVisibility(View.INVISIBLE);
                vh.portraitImg.setVisibility(View.VISIBLE);

                // The URL is the text after the marker. A value made of the marker alone yields an
                // empty string and shows the default portrait.
                String portraitNormalUrl = getPortraitDownloadurl(item.second);
                if(TextUtils.isEmpty(portraitNormalUrl)) {
                    vh.portraitImg.setImageResource(R.drawable.portrait_default);
                }else{

                    // A new options object is built on every bind of a portrait row. Loading shows
                    // portrait_default and caches in memory and on disk.
                    DisplayImageOptions disp_options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .showImageOnLoading(R.drawable.portrait_default)
                            .build();
                    ImageLoader.getInstance().displayImage(portraitNormalUrl, vh.portraitImg, disp_options);
                }
                vh.arrowImg.setVisibility(View.GONE);
                currView.setBackgroundColor(Color.WHITE);
            }else{
                vh.itemTxt.setVisibility(View.VISIBLE);
                vh.itemTxt.setText(item.first);
                vh.itemDetailTxt.setVisibility(View.VISIBLE);
                vh.itemDetailTxt.setText(item.second);
                vh.portraitImg.setVisibility(View.GONE);
                vh.arrowImg.setVisibility(View.VISIBLE);
                currView.setBackgroundColor(Color.WHITE);

                // "!é" prefix: show the text after the marker without an arrow
                if(item.second.startsWith("!é")){
                    // The prefix was just confirmed at index 0, so indexOf returns 0 and the text
                    // starts at index 2. For example, the prefix followed by "abc" shows "abc".
                    vh.itemDetailTxt.setText(item.second.substring(item.second.indexOf("!é") + 2));
                    vh.arrowImg.setVisibility(View.GONE);
                }
            }
        }
        return currView;
    }

    /**
     * Returns null for null or empty input, and otherwise the text after the first marker. Its
     * only caller passes values that start with the marker, so the result starts at index 1.
     */
    private String getPortraitDownloadurl(String src){
        if(TextUtils.isEmpty(src)) return null;

        return src.substring(src.indexOf("é") + 1);
    }

    /**
     * Caches the four child views of an inflated row, letting recycled rows be rebound directly.
     */
    private class ViewHolder{
        TextView itemTxt;
        TextView itemDetailTxt;
        ImageView arrowImg;
        CircularImageView portraitImg;
    }
}
