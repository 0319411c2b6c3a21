/*
 * Binds a list of Strategy records to list rows that show the title, the post time as a
 * year-month-day date, and a cover image loaded through the shared ImageLoader. getView inflates a
 * row only when the ListView offers no recycled view. It keeps the row's three child views in a
 * ViewHolder stored as the row's tag, so scrolling reuses rows without looking the views up again.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.database.Strategy;
import cn.renrevan.hezuapp.logic.AnimateFirstDisplayListener;
import cn.renrevan.hezuapp.utilities.DateUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * 租房攻略列表：每行显示标题、发布时间和封面图
 */
public class RentStrategyListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list itself, so later changes to that list appear only after the caller
     * calls notifyDataSetChanged.
     */
    private final List<Strategy> mStrategyList;
    private final LayoutInflater mInflater;
    /**
     * Cover images are cached in memory and on disk and show empty_photo until loading finishes;
     * built once here and shared by every row.
     */
    private final DisplayImageOptions mDispCoverOptions;
    private final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public RentStrategyListAdapter(List<Strategy> strategyList, Context ctx) {
        mStrategyList = strategyList;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDispCoverOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.empty_photo)
                .build();
    }

    @Override
    public int getCount() {
        return mStrategyList.size();
    }

    @Override
    public Object getItem(int position) {
        return mStrategyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.rent_strategy_list_item, null);
            holder = new ViewHolder();
            holder.titleTxt = (TextView) convertView.findViewById(R.id.title_txt);
            holder.timeTxt = (TextView) convertView.findViewById(R.id.time_txt);
            holder.coverImg = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder created when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        // All three views are set again on every call, since a recycled row still shows the item
        // it held before.
        Strategy strategy = mStrategyList.get(position);
        holder.titleTxt.setText(strategy.getTitle());
        try {
            // A null post time gives null from date2String, which the TextView shows as empty
            // text.
            holder.timeTxt.setText(DateUtil.date2String(strategy.getPosttime(), "yyyy-MM-dd"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageLoader.getInstance().displayImage(strategy.getCover(), holder.coverImg, mDispCoverOptions, animateFirstListener);

        return convertView;
    }

    /**
     * One instance per inflated row, kept as that row's tag.
     */
    private class ViewHolder {
        TextView titleTxt;
        TextView timeTxt;
        ImageView coverImg;
    }
}
