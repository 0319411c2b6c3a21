/*
 * Shows a paged, pull-to-load list of published posts, either the logged-in user's own or another
 * user's, whose server id and name arrive in the intent. initView reads the post type, wires the
 * adapter's click callbacks and queues the first page as a GetSomeonePublishedJob. Results come
 * back on the event bus in onEventMainThread, which replaces the list for page 1 and appends to it
 * for later pages. mPage is shared state: doLoadMorePostList raises it before requesting, and the
 * response handler lowers it again when a later page is empty or fails. A successful
 * DeletePostEvent resets to page 1 and reloads.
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
import cn.renrevan.hezuapp.events.DeletePostEvent;
import cn.renrevan.hezuapp.events.GetSomeonePublishedEvent;
import cn.renrevan.hezuapp.jobs.DeletePostJob;
import cn.renrevan.hezuapp.jobs.GetSomeonePublishedJob;
import cn.renrevan.hezuapp.logic.PostDeleteTxtOnClickListener;
import cn.renrevan.hezuapp.logic.PostImageOnClickListener;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.logic.PostOnClickListener;
import cn.renrevan.hezuapp.logic.PostPortraitOnClickListener;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.logic.UserNameOnClickListener;
import cn.renrevan.hezuapp.ui.adapter.SomeonePublishedPostListAdapter;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshBase;
import cn.renrevan.pulltorefreshlib.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SomeonePublishedActivity extends HezuBaseActivity {

    /**
     * 标识：我的发布
     */
    public static final int POST_TYPE_MY = 0;
    /**
     * 标识：TA的发布
     */
    public static final int POST_OTHERS = 1;
    /**
     * 标识如果是TA的发布则传入TA的服务器id
     */
    public static final String EXTRA_KEY_USER_SERVER_ID = "user_server_id";
    /**
     * 标识如果是TA的发布 则传入其name
     */
    public static final String EXTRA_KEY_USER_NAME = "user_name";
    /**
     * Carries POST_TYPE_MY or POST_OTHERS, and decides which job constructor every request uses:
     * the login token for own posts, or the other user's server id.
     */
    public static final String EXTRA_KEY_POST_TYPE = "post_type";

    private TextView mTitleTxt;
    private PullToRefreshListView mPostListView;
    private ImageButton mBackBtn;


    /**
     * 帖子列表
     */
    private List<Post> mPostList = new ArrayList<>();
    /**
     * 帖子图片列表
     * key是postId
     */
    private Map<Long,List<PostImage>> mPostImagesMap = new TreeMap<>();

    /**
     * 帖子列表适配器
     */
    private SomeonePublishedPostListAdapter mPostListAdapter;

    /**
     * 当前页
     */
    private int mPage = 1;
    /**
     * Read once in initView, where a missing extra gives -1; that value matches neither switch
     * case, so no fetch is queued.
     */
    private int mPostType;

    @Override
    protected void bindView() {
        mTitleTxt = (TextView) findViewById(R.id.topbar_title_txt);
        mPostListView = (PullToRefreshListView) findViewById(R.id.post_list_view);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
    }

    @Override
    protected void initView() {
        // -1 is the default when the intent has no post type.
        mPostType = getIntent().getIntExtra(EXTRA_KEY_POST_TYPE, -1);
        long userId = SharedPreferencesUtil.getLastLoginUserId();
        // Kept final so the delete listener below can reuse this user's token long after initView
        // returns.
        final User user = UserDBUtil.queryUserById(userId);
        //初始化适配器
        mPostListAdapter = new SomeonePublishedPostListAdapter(this,mPostList,mPostImagesMap,mPostType);
        // The activity only mutates mPostList and mPostImagesMap in place (clear, addAll, putAll)
        // and never reassigns them, so the instances handed to the adapter stay the ones it was
        // given.
        mPostListView.setAdapter(mPostListAdapter);
        //设置listview的divier
        mPostListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.frame_gray_bg)));
        //设置listview的divider height
        mPostListView.getRefreshableView().setDividerHeight((int) getResources().getDimension(R.dimen.post_list_item_vertical_spacing));

        //设置上拉更多列表
        mPostListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling the list loads the next page rather than reloading from the top; the
                // label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(SomeonePublishedActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                doLoadMorePostList();
            }
        });

        //设置帖子头像点击监听器
        mPostListAdapter.setPostPortraitOnClickListener(new PostPortraitOnClickListener() {
            @Override
            public void onClick(String normalDownloadUrl) {
                PostLogic.displayPostPortrait(SomeonePublishedActivity.this, normalDownloadUrl);
            }
        });
        //设置帖子图片点击监听器
        mPostListAdapter.setPostImageOnClickListener(new PostImageOnClickListener() {
            @Override
            public void onClick(List<PostImage> postImageList, int startPosition) {
                PostLogic.displayPostImages(SomeonePublishedActivity.this,postImageList,startPosition);
            }
        });
        //设置UserName点击监听器
        mPostListAdapter.setUserNameOnClickListener(new UserNameOnClickListener() {
            @Override
            public void onClick(long userServerId) {
                PostLogic.displayUserInfo(SomeonePublishedActivity.this,userServerId);
            }
        });
        //设置帖子点击监听器
        mPostListAdapter.setPostOnClickListener(new PostOnClickListener() {
            @Override
            public void onClick(Post post) {
                // A network state of -1 is treated as offline: a toast is shown and nothing else
                // happens.
                if(getNetWorkState() == -1) {
                    showToast(R.string.network_error, Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(SomeonePublishedActivity.this,PostDetailActivity.class);
                // PostDetailActivity is keyed by the post's server article id under
                // "server_article_id", the same key StartupActivity uses when it opens a post from
                // a push payload.
                intent.putExtra("server_article_id",post.getServer_article_id());
                startActivity(intent);
            }
        });
        //设置帖子删除按钮监听器
        mPostListAdapter.setPostDeleteTxtOnClickListener(new PostDeleteTxtOnClickListener() {
            @Override
            public void onClick(long postServerId) {
                if(getNetWorkState() == -1) {
                    showToast(R.string.network_error, Toast.LENGTH_SHORT);
                    return;
                }
                // The delete runs in the background, and its result comes back as a
                // DeletePostEvent; on success that handler reloads page 1.
                getDefaultJobManager().addJobInBackground(new DeletePostJob(user.getToken(), null, postServerId));
            }
        });

        // onEventMainThread(GetSomeonePublishedEvent) dismisses this indicator whether the fetch
        // succeeded or failed.
        showBusyIndicator(R.string.hezu_loading, null);
        //发起网络请求
        switch (mPostType) {
            case POST_TYPE_MY:
                mTitleTxt.setText(R.string.my_published);
                // mPage is still 1 here, so this is the first page.
                getDefaultJobManager().addJob(new GetSomeonePublishedJob(user.getToken(), null, mPage));
                break;
            case POST_OTHERS:
                mTitleTxt.setText(getString(R.string.someone_published_format,this.getIntent().getStringExtra(EXTRA_KEY_USER_NAME) ));
                // -1 is used if the caller supplied no server id.
                long serverUserId = getIntent().getLongExtra(EXTRA_KEY_USER_SERVER_ID,-1);
                getDefaultJobManager().addJob(new GetSomeonePublishedJob(serverUserId, null, mPage));
                break;
        }

        //设置返回按钮监听器
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_someonepublished);
    }

    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    protected boolean shouldMonitorNetworkState() {
        return false;
    }

    /**
     * 加载更多帖子
     */
    private void doLoadMorePostList() {
        // When offline, mPage is not incremented, so the next pull asks for the same page again.
        // If a pull is in progress, its spinner is closed 500 ms later through the application's
        // UI handler.
        if(getNetWorkState() == -1) {
            showToast(R.string.network_error, Toast.LENGTH_SHORT);

            if (mPostListView.isRefreshing()) {
                HezuApplication.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPostListView.onRefreshComplete();
                    }
                }, 500);
            }
            return;
        }
        // The page is raised before the request goes out, and the response handler undoes it if
        // the page is empty or fails. For example, on page 3 an empty reply puts mPage back to 2,
        // so the next pull asks for page 3 again.
        mPage ++;
        switch (mPostType) {
            case POST_TYPE_MY:
                // The login user is looked up again here rather than reusing the one captured in
                // initView.
                long userId = SharedPreferencesUtil.getLastLoginUserId();
                User user = UserDBUtil.queryUserById(userId);
                getDefaultJobManager().addJob(new GetSomeonePublishedJob(user.getToken(), null, mPage));
                break;
            case POST_OTHERS:
                long serverUserId = getIntent().getLongExtra(EXTRA_KEY_USER_SERVER_ID,-1);
                getDefaultJobManager().addJob(new GetSomeonePublishedJob(serverUserId, null, mPage));
                break;
        }

    }

    /**
     * Every response first ends the pull spinner and the busy indicator, then branches on the
     * result: a null post list means the fetch failed, while an empty list means there is no data
     * for that page.
     */
    public void onEventMainThread(GetSomeonePublishedEvent event) {
        if(mPostListView.isRefreshing()) {
            mPostListView.onRefreshComplete();
        }
        dismissBusyIndicator();
        if(event.getPostList() != null) {
            if(event.getPage() == 1) {
                if (event.getPostList().isEmpty()) {
                    // The "no published posts" toast appears only if nothing was on screen before.
                    // After a delete removes the last post, the list was not empty, so it is
                    // cleared silently.
                    if(mPostList.isEmpty()) {
                        showToast(R.string.no_published_post, Toast.LENGTH_SHORT);
                    }
                    mPostList.clear();
                    mPostImagesMap.clear();
                    mPostListAdapter.notifyDataSetChanged();
                }else{
                    // Page 1 replaces the whole list. This covers both the first load and the
                    // reload after a delete.
                    mPostList.clear();
                    mPostList.addAll(event.getPostList());
                    mPostImagesMap.clear();
                    mPostImagesMap.putAll(event.getPostImagesMap());
                    mPostListAdapter.notifyDataSetChanged();
                }
            }else{
                if(event.getPostList().isEmpty()) {
                    // An empty later page steps back, so mPage again names the last page that had
                    // data.
                    mPage --;
                    showToast(R.string.no_more_data,Toast.LENGTH_SHORT);
                }else{
                    mPostList.addAll(event.getPostList());
                    // Image lists are keyed by post id, so a repeated id overwrites the earlier
                    // entry.
                    mPostImagesMap.putAll(event.getPostImagesMap());
                    mPostListAdapter.notifyDataSetChanged();
                }
            }
        }else{
            // A failed later page steps the page back too, so the next pull asks for it again.
            if(event.getPage() != 1) {
                mPage --;
            }
            showToast(R.string.load_fail,Toast.LENGTH_SHORT);
        }

    }

    public void onEventMainThread(DeletePostEvent event) {
        if(event.isSuccess()) {
            long id = SharedPreferencesUtil.getLastLoginUserId();
            final User user = UserDBUtil.queryUserById(id);
            // Going back to page 1 makes the reload replace everything, which also drops any later
            // pages loaded before the delete.
            mPage = 1;
            showBusyIndicator(R.string.hezu_loading, null);
            switch (mPostType) {
                case POST_TYPE_MY:
                    getDefaultJobManager().addJob(new GetSomeonePublishedJob(user.getToken(), null, mPage));
                    break;
                case POST_OTHERS:
                    long serverUserId = getIntent().getLongExtra(EXTRA_KEY_USER_SERVER_ID,-1);
                    getDefaultJobManager().addJob(new GetSomeonePublishedJob(serverUserId, null, mPage));
                    break;
            }
        }else{
            // On a failed delete the list is left unchanged.
            showToast(R.string.delete_fail,Toast.LENGTH_SHORT);
        }
    }

}
