/*
 * Draws a window of rows from a WheelViewAdapter, centred on mCurrentItem and shifted vertically
 * by mOffset pixels, and turns touch input into changes of those two values. Drags reach doScroll
 * directly from the GestureDetector. Flings run a Scroller, and mScrollStep feeds each frame's
 * position to doScroll as a delta. When the scroller finishes, mScrollStep calls justify, which
 * starts a short scroll back to zero offset through the same step. doScroll keeps the offset
 * within about half a row by moving the current item whenever a row boundary is crossed, and every
 * such move goes through changeCurrentItem.
 */
package cn.renrevan.customwheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import cn.renrevan.customwheel.R;
import cn.renrevan.customwheel.widget.adapter.WheelViewAdapter;

/**
 * A vertical picker that draws the adapter's items around the current one. Dragging and flinging
 * move the items; when the motion stops the wheel snaps to the item nearest the centre, and every
 * change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {
    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    /**
     * The view's height is cut into this many equal rows; onMeasure asks for this many item
     * heights and getItemHeight divides by it.
     */
    private int mVisibleItems = 5;
    // Pixels the items are moved from their rest position; positive moves them down.
    private float mOffset;
    /**
     * Scroller position at the previous frame; mScrollStep passes only the difference to doScroll,
     * so this is reset to 0 wherever a fling or snap starts from 0.
     */
    private int mLastFlingY;
    /**
     * Views handed back to the adapter for reuse, one slot per row drawn relative to the current
     * item; set to null when the adapter or row count changes, so onDraw allocates a new array of
     * the right size.
     */
    private View[] mItemViews;
    private final Drawable mCenterDrawable;
    private final Paint mLinePaint = new Paint();
    private final Scroller mScroller;
    private final GestureDetector mGestures;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    /**
     * One animation frame: advances the scroller, applies the change since the last frame and
     * reposts itself; once the scroller is done, or was stopped by doScroll at an end, it hands
     * over to justify.
     */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int y = mScroller.getCurrY();
                doScroll(y - mLastFlingY);
                mLastFlingY = y;
                postOnAnimation(this);
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.wheel_bg);
        mCenterDrawable = getResources().getDrawable(R.drawable.wheel_val);
        mLinePaint.setColor(getResources().getColor(R.color.sep_line_color));
        mLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.sep_line_width));
        mScroller = new Scroller(context);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any fling or snap under way so the finger takes over from the current
                // offset.
                mScroller.forceFinished(true);
                removeCallbacks(mScrollStep);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Keeps a scrolling parent from taking the vertical drag away once it has started.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceY is the previous position minus the current one, so its negation moves
                // the items with the finger, matching a positive offset meaning down.
                doScroll(-distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling below starts at 0, so the frame baseline starts there too; its
                // near-unbounded limits leave the wheel's own ends to doScroll rather than to the
                // scroller.
                mLastFlingY = 0;
                mScroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(mScrollStep);
                return true;
            }
        });
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        // Cached views came from the old adapter, so they are dropped; the current item and offset
        // are kept as they are.
        mItemViews = null;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        mItemViews = null;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Selects the item at once; an index outside the adapter is ignored. */
    public void setCurrentItem(int index) {
        // Re-selecting the current item neither resets the offset nor notifies listeners.
        if (index < 0 || index >= getItemsCount() || index == mCurrentItem) {
            return;
        }
        // Clears any partial scroll so the new item is drawn exactly centred.
        mOffset = 0;
        changeCurrentItem(index);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        // Listeners are called in the order they were added; adding one twice makes it called
        // twice.
        mChangingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int getItemHeight() {
        // Integer division, e.g. 250 px over 5 rows gives 50; a view shorter than mVisibleItems
        // pixels gives 0, and doScroll and onDraw then do nothing.
        return getHeight() / mVisibleItems;
    }

    private void changeCurrentItem(int index) {
        // Listeners run synchronously with the old and new index, after mCurrentItem already holds
        // the new one.
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener l : mChangingListeners) {
            l.onChanged(this, old, index);
        }
        invalidate();
    }

    /** Moves the items by dy; the current item becomes the one nearest the centre. */
    private void doScroll(float dy) {
        int h = getItemHeight(), count = getItemsCount();
        if (h == 0 || count == 0) {
            return;
        }
        // Example with h 50, 10 items, current 3, offset 20 and dy 40: offset 60, round(1.2) = 1,
        // pos 2, index 2; the offset then drops by one row to 10, so item 2 is current and drawn
        // 10 px below centre.
        mOffset += dy;
        int pos = mCurrentItem - Math.round(mOffset / h);
        int index = Math.max(0, Math.min(count - 1, pos));
        // Shifting by whole rows keeps every row at the same pixel position while the current item
        // changes; inside the range this leaves the offset within half a row.
        mOffset += (index - mCurrentItem) * h;
        // Example at the top with current 0, offset 10 and dy 30: offset 40, round(0.8) = 1, pos
        // -1, index 0; the offset stays 40, inside the one-row limit, and the scroller is stopped.
        if (pos != index) {
            // Past either end: hold the items at most one row beyond it and stop any fling.
            mOffset = Math.max(-h, Math.min(h, mOffset));
            mScroller.forceFinished(true);
        }
        if (index != mCurrentItem) {
            changeCurrentItem(index);
        } else {
            invalidate();
        }
    }

    /** Snaps the current item to the centre. */
    private void justify() {
        // A remainder under one pixel is dropped instead of animated. A larger one is scrolled
        // back over 300 ms through mScrollStep, which calls justify again at the end; a scroll
        // that runs its full course leaves under a pixel, so that second call ends below.
        if (Math.abs(mOffset) >= 1) {
            mLastFlingY = 0;
            mScroller.startScroll(0, 0, 0, Math.round(-mOffset), 300);
            postOnAnimation(mScrollStep);
            return;
        }
        mOffset = 0;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches on a disabled or empty wheel go to other views, and the
        // detector sees none of them.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        // The detector runs first so that a fling ending on this ACTION_UP has already started the
        // scroller before the check below.
        mGestures.onTouchEvent(event);
        int action = event.getActionMasked();
        // A fling snaps when it ends; any other release snaps now.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            justify();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemHeight = 0;
        // Item 0 is built without a cached view or parent and measured unconstrained; its natural
        // height times the row count is the wanted height, e.g. 40 px and 5 rows ask for 200 px
        // before resolveSize applies the parent's limits. With no items, only the minimum height
        // is asked for.
        if (getItemsCount() > 0) {
            View v = mAdapter.getItem(0, null, null);
            v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = v.getMeasuredHeight();
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(Math.max(itemHeight * mVisibleItems, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getItemHeight(), count = getItemsCount(), w = getWidth();
        if (h == 0 || count == 0) {
            return;
        }
        // One extra row on each side so rows partly scrolled into view are drawn; e.g. 5 rows give
        // half 3 and row offsets -3 to 3.
        int half = mVisibleItems / 2 + 1;
        if (mItemViews == null) {
            mItemViews = new View[2 * half + 1];
        }
        // Top of the centre row, e.g. (250 - 50) / 2 = 100.
        int top = (getHeight() - h) / 2;
        for (int k = -half; k <= half; k++) {
            int index = mCurrentItem + k;
            // Rows beyond either end of the adapter are left blank.
            if (index < 0 || index >= count) {
                continue;
            }
            // Slots are keyed by distance from the current item, so a slot's view is rebound to
            // another index whenever the current item changes.
            View v = mItemViews[k + half] = mAdapter.getItem(index, mItemViews[k + half], null);
            // Each view is sized to exactly one row at the origin; its place on screen comes only
            // from the canvas translation.
            v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            v.layout(0, 0, w, h);
            canvas.save();
            // Row k sits k rows from the centre row, plus the offset; e.g. k -1, top 100 and
            // offset 10 give y 60.
            canvas.translate(0, top + k * h + mOffset);
            v.draw(canvas);
            canvas.restore();
        }
        // Drawn after the items so the highlight and the two separator lines lie over them.
        mCenterDrawable.setBounds(0, top, w, top + h);
        mCenterDrawable.draw(canvas);
        canvas.drawLine(0, top, w, top, mLinePaint);
        canvas.drawLine(0, top + h, w, top + h, mLinePaint);
    }
}
