/*
 * Supplies a ScrollView as the refreshable view, and treats it as at its top when it is not
 * scrolled and at its bottom when it is scrolled to the end of its one child.
 */
package cn.renrevan.pulltorefreshlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Pull to refresh around a ScrollView; the layout's children go into the ScrollView.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView sv = getRefreshableView();
        // For example, a 1500 px child in a 1000 px view is at the end from scrollY 500; a child
        // shorter than the view, or no child at all, always counts as at the end.
        return sv.getChildCount() == 0 || sv.getScrollY() >= sv.getChildAt(0).getHeight() - sv.getHeight();
    }
}
