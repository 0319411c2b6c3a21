/*
 * Lists the logged-in user's friends in a pull-to-refresh list loaded a page at a time through
 * GetFriendsListJob, and opens a private chat when a friend's chat icon is tapped. Page replies
 * arrive as GetFriendsListEvent on the main thread: page 1 replaces friendsList and later pages
 * append to it, with mPage raised on each pull and lowered when a later page is empty or fails.
 * Starting a chat needs a RongCloud token; without one, the tapped friend is remembered,
 * ConnectRongCloudJob runs, and ConnectRongCloudEvent then opens the chat or reports failure. Both
 * job kinds carry per-instance tags, so cancelling a busy dialog cancels only this screen's jobs.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.ConnectRongCloudEvent;
import cn.renrevan.hezuapp.events.GetFriendsListEvent;
import cn.renrevan.hezuapp.jobs.ConnectRongCloudJob;
import cn.renrevan.hezuapp.jobs.GetFriendsListJob;
import cn.renrevan.hezuapp.logic.FriendLogic;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.ui.adapter.MyFriendsListAdapter;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshBase;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

import com.path.android.jobqueue.CancelResult;
import com.path.android.jobqueue.TagConstraint;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class MyFriendsActivity extends HezuBaseActivity {
    /**
     * Handed to the adapter in initView, so it is only cleared and refilled in place, never
     * reassigned.
     */
    private List<User> friendsList = new ArrayList<>();
    private int mPage = 1;
    /**
     * Random per activity instance, so cancelling by this tag reaches only friends-list jobs
     * started by this screen, including the later-page jobs that reuse it.
     */
    private final String getFriendsListJobTag = UUID.randomUUID().toString();
    /**
     * Tag for the RongCloud connection job. The connecting dialog's cancel listener uses it in the
     * same way.
     */
    private final String connectRCJobTag = UUID.randomUUID().toString();
    /**
     * Holds -1 until a chat tap finds no RongCloud token. The ConnectRongCloudEvent handler reads
     * it to know whose chat to open.
     */
    private AtomicLong lastClickUserServerId = new AtomicLong(-1); // 最后一次选中的用户的服务器ID

    private TextView titleTxt;
    private PullToRefreshListView friendsListView;
    private ImageButton backBtn;
    private MyFriendsListAdapter friendsListAdapter;

    @Override
    protected void bindView() {
        titleTxt = (TextView)findViewById(R.id.topbar_title_txt);
        friendsListView = (PullToRefreshListView)findViewById(R.id.friends_list_view);
        backBtn = (ImageButton)findViewById(R.id.back_btn);
    }

    @Override
    protected void initView() {
        titleTxt.setText(R.string.my_friends);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        friendsListAdapter = new MyFriendsListAdapter(friendsList, this);
        friendsListView.setAdapter(friendsListAdapter);
        // A pull asks for the next page rather than reloading page 1, after stamping the label
        // with the current date and time.
        friendsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MyFriendsActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                doLoadMoreFriendsList();
            }
        });
        // 当用户在点击了某个项目后　查看个人信息
        friendsListAdapter.setFriendOnClickListener(new MyFriendsListAdapter.FriendOnClickListener() {
            @Override
            public void onClick(long userServerId) {
                PostLogic.displayUserInfo(MyFriendsActivity.this, userServerId);
            }
        });
        // 当用户点击了私聊图标后　跳转到私聊界面
        friendsListAdapter.setStartChatOnClickListener(new MyFriendsListAdapter.StartChatOnClickListener() {
            @Override
            public void onClick(long userServerId) {
                // 未登录
                if (!isUserLogin()) {
                    showToast(R.string.not_login_tips, Toast.LENGTH_SHORT);
                } else {
                    // 尚无融云令牌时先连接融云服务器
                    String rongCloudToken = SharedPreferencesUtil.getRongCloudToken();
                    if (TextUtils.isEmpty(rongCloudToken)) {
                        // The id is stored before connecting because the chat opens later, from
                        // the ConnectRongCloudEvent handler. A second tap before that reply
                        // overwrites it, and the later id is the one opened.
                        lastClickUserServerId.set(userServerId);
                        connectRongCloud();
                    } else {
                        // 显示私聊界面
                        FriendLogic.showPrivateChat(MyFriendsActivity.this, userServerId);
                    }
                }
            }
        });

        // 获取我的好友列表
        long id = SharedPreferencesUtil.getLastLoginUserId();
        // The user is looked up once for the initial page 1 request. The job is enqueued in the
        // background before the busy dialog appears.
        final User user = UserDBUtil.queryUserById(id);
        final GetFriendsListJob job = new GetFriendsListJob(user.getToken(), mPage, getFriendsListJobTag);
        getDefaultJobManager().addJobInBackground(job);

        // Cancelling the dialog cancels all jobs with this screen's tag through the job manager
        // and also calls cancel on this job object directly; the cancel callback itself does
        // nothing.
        showBusyIndicator(R.string.hezu_loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getDefaultJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
                    @Override
                    public void onCancelled(CancelResult cancelResult) {
                    }
                }, TagConstraint.ALL, getFriendsListJobTag);
                job.cancel();
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_my_friends);
    }

    @Override
    protected boolean shouldMonitorNetworkState() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return false;
    }

    /**
     * 事件预处理
     */
    private void doLoadMoreFriendsList() {
        // In the offline branch mPage is left as it is, and the refresh header is closed half a
        // second later through the UI handler.
        if (getNetWorkState() == -1) {
            showToast(R.string.network_error, Toast.LENGTH_SHORT);
            if (friendsListView.isRefreshing()) {
                HezuApplication.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        friendsListView.onRefreshComplete();
                    }
                }, 500);
            }
        } else {
            // The page is raised before the request and lowered again if that page comes back
            // empty or fails. For example, if page 2 is empty, mPage returns to 1.
            mPage++;
            // The user is re-queried on each pull, so the token belongs to the currently logged-in
            // user.
            long userId = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(userId);
            getDefaultJobManager().addJob(new GetFriendsListJob(user.getToken(), mPage, getFriendsListJobTag));
        }
    }

    public void onEventMainThread(GetFriendsListEvent event) {
        // Both the refresh header and the busy dialog are closed for every reply, whichever page
        // or outcome.
        if (friendsListView.isRefreshing()) {
            friendsListView.onRefreshComplete();
        }
        dismissBusyIndicator();

        // A null list marks a failed load. A failed later page lowers the page counter again, so
        // the next pull asks for that page once more.
        if (event.getUserList() == null) {
            if (event.getPage() != 1) {
                mPage--;
            }
            showToast(R.string.load_fail, Toast.LENGTH_SHORT);
        } else {
            // The event's own page, not mPage, picks the branch. An empty first page means there
            // are no friends, so a toast is shown and the screen closes.
            if (event.getPage() == 1) {
                if (event.getUserList().isEmpty()) {
                    showToast(R.string.no_friends, Toast.LENGTH_SHORT);
                    finish();
                } else {
                    // Replaces the contents in place. For example, if page 1 returns 5 friends,
                    // any earlier rows are dropped and exactly those 5 are shown.
                    friendsList.clear();
                    friendsList.addAll(event.getUserList());
                    friendsListAdapter.notifyDataSetChanged();
                }
            } else {
                if (event.getUserList().isEmpty()) {
                    mPage--;
                    showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
                } else {
                    friendsList.addAll(event.getUserList());
                    friendsListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 连接融云服务器
     */
    private void connectRongCloud() {
        // The connection job is tagged and given a single observer name, this class's simple name.
        // The event handler checks that name to tell its own replies apart from replies carrying
        // other observer names.
        User user = UserDBUtil.queryUserById(SharedPreferencesUtil.getLastLoginUserId());
        List<String> obs = new ArrayList<>();
        obs.add(MyFriendsActivity.class.getSimpleName());
        final ConnectRongCloudJob job = new ConnectRongCloudJob(user.getToken(), connectRCJobTag, obs);
        getDefaultJobManager().addJobInBackground(job);
        // The connecting dialog can be cancelled, which cancels jobs tagged connectRCJobTag and
        // calls cancel on this job.
        showBusyIndicator(R.string.connecting, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getDefaultJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
                    @Override
                    public void onCancelled(CancelResult cancelResult) {
                    }
                }, TagConstraint.ALL, connectRCJobTag);
                job.cancel();
            }
        });
    }

    public void onEventMainThread(ConnectRongCloudEvent event) {
        // Only the first observer entry is compared, so a reply whose list starts with another
        // name is ignored here and leaves any busy dialog open.
        if (event.getObservers().get(0).equals(MyFriendsActivity.class.getSimpleName())) {
            dismissBusyIndicator();
            if (event.isSuccess()) {
                // Opens the chat for the friend that the chat-tap handler stored in
                // lastClickUserServerId.
                FriendLogic.showPrivateChat(this, lastClickUserServerId.get());
            } else {
                showToast(R.string.connect_fail, Toast.LENGTH_SHORT);
            }
        }
    }
}
