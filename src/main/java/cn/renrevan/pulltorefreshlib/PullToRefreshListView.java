/*
 * Supplies a ListView as the refreshable view and puts the pull header inside it as a
 * non-selectable header row. It reports the list's top and bottom edges by comparing the first and
 * last visible rows with the list's padding. setAdapter and setOnItemClickListener pass straight
 * through to the inner ListView.
 */
package cn.renrevan.pulltorefreshlib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView. The header view is the list's first header row, so item
 * positions start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Receives the layout's attributes, so list settings from XML apply to this ListView.
        return new ListView(context, attrs);
    }

    @Override
    protected void addHeaderView(View header) {
        // The frame keeps the row at zero height while the header is gone.
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(header);
        // Passing false for isSelectable keeps the header row from being selected or clicked.
        getRefreshableView().addHeaderView(frame, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView lv = getRefreshableView();
        // Ready when the first row, header included, is at position 0 and not scrolled above the
        // top padding; an empty list also counts as ready.
        return lv.getFirstVisiblePosition() == 0
                && (lv.getChildCount() == 0 || lv.getChildAt(0).getTop() >= lv.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView();
        int n = lv.getChildCount();
        // getCount includes the header row, so the last-position check also holds for an adapter
        // with no items; the last child must end within the bottom padding.
        return lv.getLastVisiblePosition() == lv.getCount() - 1
                && (n == 0 || lv.getChildAt(n - 1).getBottom() <= lv.getHeight() - lv.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Positions include the header row, so adapter item 0 arrives as position 1.
        getRefreshableView().setOnItemClickListener(listener);
    }
}
