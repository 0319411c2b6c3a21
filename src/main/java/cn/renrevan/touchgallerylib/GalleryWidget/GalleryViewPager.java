/*
 * Shares horizontal drags between the pager and the page's TouchImageView. Each intercept call
 * stores the pointer's x, so the next call knows which way the finger moved. A move stays with the
 * image while two or more fingers are down or the image can still scroll that way. Otherwise
 * ViewPager's own logic decides whether to page.
 */
package cn.renrevan.touchgallerylib.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.renrevan.touchgallerylib.TouchView.TouchImageView;

/**
 * The pager of the image gallery: it pages only when the current image cannot use the drag.
 */
public class GalleryViewPager extends ViewPager {
    /** The image of the page shown; set by the adapter. */
    public TouchImageView mCurrentView;
    private float mLastX;

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // dx is measured from the previous event's x. On ACTION_DOWN it is meaningless, but a down
        // always reaches the super call, so the pager still sees every gesture start.
        float dx = ev.getX() - mLastX;
        mLastX = ev.getX();
        // A pinch, or a drag the zoomed image can still follow, stays with the image.
        if (mCurrentView != null && ev.getActionMasked() != MotionEvent.ACTION_DOWN
                && (ev.getPointerCount() > 1 || mCurrentView.canScrollHorizontally(dx > 0 ? -1 : 1))) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
