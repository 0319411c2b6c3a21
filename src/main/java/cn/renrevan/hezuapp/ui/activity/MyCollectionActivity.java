/*
 * Shows the logged-in user's collected posts in a pull-to-refresh list. Posts are loaded a page at
 * a time through GetMyCollectionJob, and each reply comes back as a GetMyCollectionEvent handled
 * on the main thread. initView wires the adapter's click callbacks and requests page 1, and every
 * pull requests the page after mPage. The event handler replaces the list for page 1 and appends
 * to it for later pages, changing mPostList and mPostImagesMap only in place because the adapter
 * was built with them. Removing a post runs ChangePostCollectionStateJob, and a successful
 * ChangePostCollectionStateEvent resets paging and reloads page 1.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.ChangePostCollectionStateEvent;
import cn.renrevan.hezuapp.events.GetMyCollectionEvent;
import cn.renrevan.hezuapp.jobs.ChangePostCollectionStateJob;
import cn.renrevan.hezuapp.jobs.GetMyCollectionJob;
import cn.renrevan.hezuapp.logic.PostDeleteTxtOnClickListener;
import cn.renrevan.hezuapp.logic.PostImageOnClickListener;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.logic.PostOnClickListener;
import cn.renrevan.hezuapp.logic.PostPortraitOnClickListener;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.logic.UserNameOnClickListener;
import cn.renrevan.hezuapp.ui.adapter.MyCollectionPostListAdapter;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshBase;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MyCollectionActivity extends HezuBaseActivity {
    /**
     * The adapter is constructed with this exact list, so the event handlers clear and refill it
     * instead of assigning a new one.
     */
    private List<Post> mPostList = new ArrayList<>();
    /**
     * Shared with the adapter like mPostList. A TreeMap keeps entries ordered by their Long key,
     * and putAll for a later page overwrites any key already present.
     */
    private Map<Long, List<PostImage>> mPostImagesMap = new TreeMap<>();
    /**
     * This is the last page requested, starting at 1. Each pull raises it, and an empty or failed
     * reply for a later page lowers it again.
     */
    private int mPage = 1;

    private TextView mTitleTxt;
    private PullToRefreshListView mPostListView;
    private ImageButton mBackBtn;
    private MyCollectionPostListAdapter mPostListAdapter;

    @Override
    protected void bindView() {
        mTitleTxt = (TextView) findViewById(R.id.topbar_title_txt);
        mPostListView = (PullToRefreshListView) findViewById(R.id.post_list_view);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
    }

    @Override
    protected void initView() {
        // The user is looked up once here and captured as final, so the delete listener below
        // always sends the token of whoever was logged in when the screen opened.
        long userId = SharedPreferencesUtil.getLastLoginUserId();
        final User user = UserDBUtil.queryUserById(userId);
        mTitleTxt.setText(R.string.my_collection);
        mPostListAdapter = new MyCollectionPostListAdapter(this, mPostList, mPostImagesMap);
        mPostListView.setAdapter(mPostListAdapter);
        mPostListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.frame_gray_bg))); // 设置分割线
        mPostListView.getRefreshableView().setDividerHeight((int) getResources().getDimension(R.dimen.post_list_item_vertical_spacing)); // 设置分割线高度
        // A pull does not reload page 1: it stamps the label with the current date and time and
        // then asks for the page after mPage.
        mPostListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(MyCollectionActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                doLoadMorePostList();
            }
        });

        // 给帖子头像赋予点击监听器
        mPostListAdapter.setPostPortraitOnClickListener(new PostPortraitOnClickListener() {
            @Override
            public void onClick(String normalDownloadUrl) {
                PostLogic.displayPostPortrait(MyCollectionActivity.this, normalDownloadUrl);
            }
        });
        // 给帖子图片赋予点击监听器
        mPostListAdapter.setPostImageOnClickListener(new PostImageOnClickListener() {
            @Override
            public void onClick(List<PostImage> images, int index) {
                PostLogic.displayPostImages(MyCollectionActivity.this, images, index);
            }
        });
        // 给用户名赋予点击监听器
        mPostListAdapter.setUserNameOnClickListener(new UserNameOnClickListener() {
            @Override
            public void onClick(long userServerId) {
                PostLogic.displayUserInfo(MyCollectionActivity.this, userServerId);
            }
        });
        // 给帖子项赋予点击监听器
        mPostListAdapter.setPostOnClickListener(new PostOnClickListener() {
            @Override
            public void onClick(Post post) {
                // When getNetWorkState returns -1, only the network_error toast is shown and no
                // detail screen is opened.
                if (MyCollectionActivity.this.getNetWorkState() == -1) {
                    showToast(R.string.network_error, Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(MyCollectionActivity.this, PostDetailActivity.class);
                    intent.putExtra("server_article_id", post.getServer_article_id());
                    startActivity(intent);
                }
            }
        });
        // 给删除按钮赋予点击监听器
        mPostListAdapter.setPostDeleteTxtOnClickListener(new PostDeleteTxtOnClickListener() {
            @Override
            public void onClick(long postServerId) {
                if (MyCollectionActivity.this.getNetWorkState() == -1) {
                    showToast(R.string.network_error, Toast.LENGTH_SHORT);
                } else {
                    // The removal runs in the background and no reply is handled inline; the list
                    // is reloaded only when a ChangePostCollectionStateEvent reports success.
                    MyCollectionActivity.this.getDefaultJobManager().addJobInBackground(new ChangePostCollectionStateJob(user.getToken(), postServerId, null));
                }
            }
        });

        // The first load shows a busy dialog with no cancel listener and enqueues page 1. The
        // GetMyCollectionEvent handler dismisses the dialog whatever the result.
        showBusyIndicator(R.string.hezu_loading, null);
        getDefaultJobManager().addJob(new GetMyCollectionJob(user.getToken(), null, mPage));

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_mycollection);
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
     * 预处理刷新事件
     */
    private void doLoadMorePostList() {
        // In the offline branch mPage is left unchanged, so the next pull asks for the same page
        // again.
        if (getNetWorkState() == -1) {
            showToast(R.string.network_error, Toast.LENGTH_SHORT);
            if (mPostListView.isRefreshing()) {
                // onRefreshComplete is posted to the UI handler half a second later rather than
                // called at once, so the refresh header stays visible briefly before closing.
                HezuApplication.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPostListView.onRefreshComplete();
                    }
                }, 500);
            }
        } else {
            // The page is raised before the request. If a later page comes back empty or fails,
            // the event handler lowers it again. For example, if page 3 is empty, mPage returns to
            // 2 and the next pull asks for 3 again.
            mPage++;
            // The user is fetched again on each pull instead of reusing the one from initView, so
            // the token is that of whoever is logged in now.
            long userId = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(userId);
            getDefaultJobManager().addJob(new GetMyCollectionJob(user.getToken(), null, mPage));
        }
    }

    public void onEventMainThread(GetMyCollectionEvent event) {
        // The refresh header and busy dialog are closed first, for every outcome, including the
        // reply to the initial load where no pull is active.
        if (mPostListView.isRefreshing()) {
            mPostListView.onRefreshComplete();
        }
        dismissBusyIndicator();
        // A null list marks a failed load; a failed later page lowers the page again, so the next
        // pull asks for it once more. An empty list is handled separately below.
        if (event.getPostList() == null) {
            if (event.getPage() != 1) {
                mPage--;
            }
            showToast(R.string.load_fail, Toast.LENGTH_SHORT);
        } else {
            // The branch is picked by the page carried in the event, not by mPage. Page 1 replaces
            // both the list and the image map, and an empty page 1 means nothing is collected, so
            // a toast is shown and the screen closes.
            if (event.getPage() == 1) {
                if (event.getPostList().isEmpty()) {
                    showToast(R.string.no_collection, Toast.LENGTH_SHORT);
                    finish();
                } else {
                    mPostList.clear();
                    mPostList.addAll(event.getPostList());
                    mPostImagesMap.clear();
                    mPostImagesMap.putAll(event.getPostImagesMap());
                    mPostListAdapter.notifyDataSetChanged();
                }
            } else {
                // For example, with 10 posts shown, a page 2 of 10 more gives 20 rows. An empty
                // page 2 leaves the 10 rows and sets mPage back to 1.
                if (event.getPostList().isEmpty()) {
                    mPage--;
                    showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
                } else {
                    mPostList.addAll(event.getPostList());
                    mPostImagesMap.putAll(event.getPostImagesMap());
                    mPostListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Handles every ChangePostCollectionStateEvent this activity receives, with no check of which
     * post it was for. On failure nothing happens and the list stays as it was.
     */
    public void onEventMainThread(ChangePostCollectionStateEvent event) {
        if (event.isSuccess()) {
            showToast(event.getMsg(), Toast.LENGTH_SHORT);
            // 登录的用户
            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);

            // Paging restarts, so the reply counts as page 1 and replaces the whole list, dropping
            // the removed post. For example, at mPage 3 the three loaded pages are replaced by a
            // fresh first page.
            mPage = 1;
            showBusyIndicator(R.string.hezu_loading, null);
            getDefaultJobManager().addJob(new GetMyCollectionJob(user.getToken(), null, mPage));
        }
    }
}
