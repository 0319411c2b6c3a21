/*
 * Shows rent strategy articles in a pull-to-refresh list, loaded DEFAULT_PAGE_SIZE at a time by a
 * background job whose reply comes back as a GetRentStrategyEvent. Pulling down reloads page 1 and
 * replaces the list, and pulling up appends the next page. The shared page counter moves forward
 * before each later-page request, and the event handler steps it back when that page is empty or
 * fails. Tapping an item opens it in H5ViewActivity by server id and title.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.Strategy;
import cn.renrevan.hezuapp.events.GetRentStrategyEvent;
import cn.renrevan.hezuapp.jobs.GetRentStrategyJob;
import cn.renrevan.hezuapp.ui.adapter.RentStrategyListAdapter;
import cn.renrevan.pulltorefreshlib.PullToRefreshBase;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class RentStrategyActivity extends HezuBaseActivity {

    @Override
    protected void bindView() {
        mTitleTxt = (TextView) findViewById(R.id.topbar_title_txt);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);

        strategyListView = (PullToRefreshListView) findViewById(R.id.strategy_list_view);
    }

    @Override
    protected void initView() {
        mTitleTxt.setText(R.string.rent_strategy);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listAdapter = new RentStrategyListAdapter(strategyList, this);
        strategyListView.setAdapter(listAdapter);
        strategyListView.getRefreshableView().setDivider(new ColorDrawable(getResources().
                getColor(R.color.frame_gray_bg)));
        strategyListView.getRefreshableView().setDividerHeight((int) getResources()
                .getDimension(R.dimen.post_list_item_vertical_spacing));
        strategyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String dateStr = DateUtils.formatDateTime(RentStrategyActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(dateStr);
                // Skips the request while a refresh started by setRefreshing is running, because
                // doRefreshStrategyList queues its own job right after that call.
                if (strategyListView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                    doRefreshStrategyList();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String dateStr = DateUtils.formatDateTime(RentStrategyActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(dateStr);
                if (strategyListView.getState() != PullToRefreshBase.State.MANUAL_REFRESHING) {
                    doLoadMoreStrategyList();
                }
            }
        });
        strategyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list view's header occupies position 0
                position -= 1;
                Strategy strategy = strategyList.get(position);

                Intent intent = new Intent(RentStrategyActivity.this, H5ViewActivity.class);
                intent.putExtra("k_id", strategy.getServer_id());
                intent.putExtra("k_title", strategy.getTitle());
                startActivity(intent);
            }
        });

        // The first load of page 1 shows a busy indicator, which the event handler dismisses.
        showBusyIndicator(R.string.hezu_loading, null);
        getDefaultJobManager().addJobInBackground(new GetRentStrategyJob(page, DEFAULT_PAGE_SIZE, null));
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_rentstrategy);
    }

    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return false;
    }

    @Override
    protected boolean shouldMonitorNetworkState() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    private void doRefreshStrategyList() {
        // With no network nothing is requested, and an active pull indicator is closed after a 500
        // ms delay.
        if (getNetWorkState() == -1) {
            showToast(R.string.network_error, Toast.LENGTH_SHORT);
            if (strategyListView.isRefreshing()) {
                HezuApplication.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        strategyListView.onRefreshComplete();
                    }
                }, 500);

            }
            return;
        }

        // Resetting to page 1 makes the reply replace the list instead of being appended to it.
        page = 1;
        // Shows the refresh header when the refresh was started by code rather than by a pull.
        if (!strategyListView.isRefreshing())
            strategyListView.setRefreshing(false);
        getDefaultJobManager().addJobInBackground(new GetRentStrategyJob(page, DEFAULT_PAGE_SIZE, null));
    }

    private void doLoadMoreStrategyList() {
        if (getNetWorkState() == -1) {
            showToast(R.string.network_error, Toast.LENGTH_SHORT);
            if (strategyListView.isRefreshing()) {
                HezuApplication.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        strategyListView.onRefreshComplete();
                    }
                }, 500);

            }
            return;
        }

        // The page is advanced before the request, and the event handler steps it back if that
        // page comes back empty or fails. For example, an empty page 3 returns page to 2, so the
        // next pull asks for 3 again.
        page++;
        getDefaultJobManager().addJobInBackground(new GetRentStrategyJob(page, DEFAULT_PAGE_SIZE, null));
    }

    public void onEventMainThread(GetRentStrategyEvent event) {
        // Every reply closes the pull indicator and the busy indicator first, whatever its
        // outcome.
        if (strategyListView.isRefreshing())
            strategyListView.onRefreshComplete();

        dismissBusyIndicator();
        if (event.getStrategyList() != null) {
            if (event.getPage() == 1) {
                // An empty first page only shows a toast and keeps what was listed before.
                if (event.getStrategyList().isEmpty()) {
                    showToast(R.string.no_comments, Toast.LENGTH_SHORT);
                } else {
                    strategyList.clear();
                    strategyList.addAll(event.getStrategyList());
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                if (event.getStrategyList().isEmpty()) {
                    page--;
                    showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
                } else {
                    strategyList.addAll(event.getStrategyList());
                    listAdapter.notifyDataSetChanged();
                }
            }
        } else {
            // A failed later page steps the page back too, so the next pull asks for it again.
            if (event.getPage() != 1) {
                page--;
            }
            // The server's message is shown when there is one; otherwise the generic load-failure
            // text is shown.
            showToast((event.getMsg() == null ? getString(R.string.load_fail) : event.getMsg()),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Items asked for in each page request.
     */
    private static final int DEFAULT_PAGE_SIZE = 5;
    private TextView mTitleTxt;
    private ImageButton mBackBtn;
    private PullToRefreshListView strategyListView;
    private RentStrategyListAdapter listAdapter;
    /**
     * Page last requested, starting at 1; on load-more it is advanced and stepped back as
     * described above.
     */
    private int page = 1;
    /**
     * Backing list shared with listAdapter, so each change is followed by notifyDataSetChanged;
     * item clicks index into it after the header offset.
     */
    private List<Strategy> strategyList = new ArrayList<Strategy>();
}
