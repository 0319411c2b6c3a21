/*
 * Stacks a header text view, the refreshable view and a footer text view vertically, and turns
 * vertical drags that start at an edge of the refreshable view into a refresh. Touch events go
 * through onInterceptTouchEvent and onTouchEvent to startDrag, which picks the pull direction from
 * the drag's sign and the subclass's edge checks. The finger's distance from the down point then
 * moves the state between PULL_TO_REFRESH and RELEASE_TO_REFRESH, and release leads to REFRESHING
 * or back to RESET. Every change goes through setState, which shows the loading view for the
 * current direction, rewrites its text and calls the listeners; the owner ends a refresh with
 * onRefreshComplete.
 */
package cn.renrevan.pulltorefreshlib;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout around a refreshable view T. Dragging down while T is at its top, or up while
 * it is at its bottom, past a threshold and releasing starts a refresh; a text header (or footer)
 * shows the state and the last-updated label.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static enum Mode { PULL_FROM_START, PULL_FROM_END, BOTH }

    public static enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING }

    public static interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnPullEventListener<V extends View> {
        void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private final T mRefreshableView;
    private final TextView mHeader, mFooter;
    /**
     * Pixels a finger must move before a drag counts, taken from the platform's touch slop.
     */
    private final int mTouchSlop;
    // Finger travel past which a release refreshes.
    private final float mThreshold;
    // The direction of the current or last pull.
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private CharSequence mLastUpdatedLabel;
    /**
     * Y of the last ACTION_DOWN; both the slop check and the pull distance are measured from it.
     */
    private float mDownY;
    /**
     * True from the moment startDrag accepts a pull until the finger lifts; while it is true, this
     * view intercepts and handles the gesture.
     */
    private boolean mDragging;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnPullEventListener<T> mOnPullEventListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 80 dp in pixels, for example 160 px at density 2.
        mThreshold = 80 * getResources().getDisplayMetrics().density;
        mHeader = createLoadingView(context);
        mFooter = createLoadingView(context);
        // Called during this constructor, before any subclass field initializers run, so
        // implementations must rely only on their arguments.
        mRefreshableView = createRefreshableView(context, attrs);
        // The layout attributes were meant for this view; the id must stay unique.
        mRefreshableView.setId(View.NO_ID);
        // Overridable, so a subclass can place the header elsewhere. super.addView is used here
        // and below because this class's own addView sends children into the refreshable view.
        addHeaderView(mHeader);
        // A height of 0 with weight 1 lets the refreshable view fill whatever space the header and
        // footer leave.
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooter, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Writes the initial texts while both loading views are still hidden.
        updateLoadingViews();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Places the header view above the refreshable view. */
    protected void addHeaderView(View header) {
        // Appended first, so in this layout it sits above the refreshable view.
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Children from the layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    private TextView createLoadingView(Context context) {
        TextView v = new TextView(context);
        // 12 dp of padding on every side, converted with the display density.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        v.setPadding(pad, pad, pad, pad);
        v.setGravity(Gravity.CENTER);
        // Stays hidden until setState shows it for a pull.
        v.setVisibility(GONE);
        return v;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        // Each call returns a new proxy, but all proxies write the same label and refresh both
        // loading views.
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mLastUpdatedLabel = label;
                updateLoadingViews();
            }
        };
    }

    /** Both directions: pulling down refreshes, pulling up loads more. */
    public Mode getMode() {
        // Always BOTH; the direction of a given pull is kept in mCurrentMode instead.
        return Mode.BOTH;
    }

    public State getState() {
        return mState;
    }

    public boolean isRefreshing() {
        // MANUAL_REFRESHING counts as refreshing too, so onRefreshComplete ends either kind.
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    /** Starts a refresh from code: shows the loading view and calls the listener. No scrolling is animated. */
    public void setRefreshing(boolean doScroll) {
        // A refresh that is already running is left alone, so the listeners are not called twice.
        // The loading view shown belongs to the direction of the last pull, which is the header
        // before any pull.
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING);
        }
    }

    public void onRefreshComplete() {
        // Returns to RESET, hiding both loading views; does nothing unless a refresh is running.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        // Only one refresh listener is kept, so setting one form drops the other.
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down event only resets the drag and is not taken, so taps still reach the children.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !mDragging) {
            startDrag(ev.getY());
        }
        // Once a drag starts, returning true takes the rest of the gesture from the child, which
        // receives ACTION_CANCEL; later events go to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Reached when no child consumed the down event, for example on empty space.
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDrag(ev.getY());
                } else {
                    // Measured from the down point, not from where the slop was crossed. For
                    // example, with a 160 px threshold, a down at y 100 and a finger now at 270
                    // give 170, which is RELEASE_TO_REFRESH; a pull up measures the other way.
                    float pulled = mCurrentMode == Mode.PULL_FROM_START ? ev.getY() - mDownY : mDownY - ev.getY();
                    State state = pulled > mThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
                    // Listeners are called only when the state changes, not on every move.
                    if (state != mState) {
                        setState(state);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // A release past the threshold starts the refresh; a shorter pull, or a
                    // cancel, hides the loading view again.
                    setState(mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
                }
                break;
        }
        // Always consumes, so the rest of the gesture keeps arriving here.
        return true;
    }

    private void startDrag(float y) {
        float dy = y - mDownY;
        // No new pull starts during a refresh, and moves within the slop are ignored. For example,
        // with a 16 px slop, dy 10 returns here and dy 30 may start a pull.
        if (isRefreshing() || Math.abs(dy) <= mTouchSlop) {
            return;
        }
        // Pulling down needs the view at its start edge, and pulling up needs it at its end edge.
        // A drag in any other case leaves mDragging false, so the child keeps scrolling.
        if (dy > 0 && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
        } else if (dy < 0 && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
        } else {
            return;
        }
        mDragging = true;
        setState(State.PULL_TO_REFRESH);
    }

    private void setState(State state) {
        mState = state;
        // mCurrentMode decides which loading view belongs to this state; RESET hides both.
        boolean start = mCurrentMode == Mode.PULL_FROM_START;
        mHeader.setVisibility(state != State.RESET && start ? VISIBLE : GONE);
        mFooter.setVisibility(state != State.RESET && !start ? VISIBLE : GONE);
        updateLoadingViews();
        // Runs for both REFRESHING and MANUAL_REFRESHING. OnRefreshListener is called for either
        // direction, while OnRefreshListener2 is told which direction it was.
        if (isRefreshing()) {
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(this);
            } else if (mOnRefreshListener2 != null && start) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else if (mOnRefreshListener2 != null) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
        // Called on every state change, RESET included, along with the direction of the pull.
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, mState, mCurrentMode);
        }
    }

    private void updateLoadingViews() {
        // Both texts are rebuilt from the same state, though only the visible view shows its text.
        mHeader.setText(loadingText(true));
        mFooter.setText(loadingText(false));
    }

    private CharSequence loadingText(boolean start) {
        // The prefix follows the state (release first, then refreshing, then the pull direction),
        // and the suffix follows which view it is; for example, the footer during a refresh reads
        // 正在加载.
        String text = (mState == State.RELEASE_TO_REFRESH ? "松开" : isRefreshing() ? "正在" : start ? "下拉" : "上拉")
                + (start ? "刷新" : "加载");
        // A non-empty label goes on a second line under the prompt.
        return TextUtils.isEmpty(mLastUpdatedLabel) ? text : text + "\n" + mLastUpdatedLabel;
    }
}
