/*
 * Pager adapter that builds one zoomable image page per URL, each loading its own image. Taps on a
 * page or its image report the page position to an optional listener. When a page becomes current,
 * the adapter tells the GalleryViewPager which image view to hand gestures to, so zooming and
 * panning happen before paging.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.renrevan.hezuapp.ui.widget.CustomUrlTouchImageView;
import cn.renrevan.touchgallerylib.GalleryWidget.GalleryViewPager;

import java.util.List;

/**
 * 图片查看器：每个url一页可缩放的图片
 */
public class CustomUrlPagerAdapter extends PagerAdapter {
    public interface CustomOnItemOnClickListener {
        void onClick(int position);
    }

    private final Context mContext;
    /**
     * The list is held as given, so changing it requires notifyDataSetChanged.
     */
    private final List<String> mUrls;
    /**
     * Optional. While it is null, taps are ignored.
     */
    private CustomOnItemOnClickListener mItemOnClickListener;

    public CustomUrlPagerAdapter(Context context, List<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    public void setItemOnClickListener(CustomOnItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself serves as the key object that instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new page view is created for each instantiation, and none are recycled.
        CustomUrlTouchImageView page = new CustomUrlTouchImageView(mContext);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.setUrl(mUrls.get(position));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the page is built and reported as is.
                if (mItemOnClickListener != null)
                    mItemOnClickListener.onClick(position);
            }
        };
        // The page takes taps while the image is still hidden (loading); the image takes them once shown.
        page.setOnClickListener(clickListener);
        page.getImageView().setOnClickListener(clickListener);
        container.addView(page, 0);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem returned for this page.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Assumes the container is a GalleryViewPager and every page came from instantiateItem.
        // Any other type would make the casts below fail.
        super.setPrimaryItem(container, position, object);
        // The pager lets the current image pan and zoom before it pages.
        ((GalleryViewPager) container).mCurrentView = ((CustomUrlTouchImageView) object).getImageView();
    }
}
