/*
 * Shows one full-screen, center-cropped image page for each drawable id in the array. Each
 * ImageView is created when the ViewPager asks for its page and removed when the page is dropped.
 * The page view itself serves as the page's key object, and an optional listener receives taps
 * with the page position and its ImageView.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页：每个drawable id一页全屏图片
 */
public class StartupViewPagerAdapter extends PagerAdapter {
    public interface onItemClickListener {
        void onClick(int position, ImageView iv);
    }

    private final int[] mPicIds;
    private final Context mCtx;
    /**
     * May stay null, or be set after pages exist, because it is read only when a click happens.
     */
    private onItemClickListener mListener;

    public StartupViewPagerAdapter(int[] picIds, Context ctx) {
        mPicIds = picIds;
        mCtx = ctx;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mPicIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView iv = new ImageView(mCtx);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageResource(mPicIds[position]);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onClick(position, iv);
            }
        });
        container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Works because the key object is the very view added in instantiateItem.
        container.removeView((View) object);
    }
}
