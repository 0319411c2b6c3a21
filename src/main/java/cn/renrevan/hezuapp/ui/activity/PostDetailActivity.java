/*
 * Shows one post, fetched by the server article id passed in the launching Intent, together with
 * its paged comments, and lets the user comment, reply, open a private chat, share, collect or
 * report it. Each request is queued as a job on the default job manager. Results come back as
 * event-bus events to the onEventMainThread overloads, which fill mPost, mPostImages and
 * mCommentList on the main thread. initView starts both the detail request and comment page 1, and
 * pull-to-refresh fetches later pages by raising mPage. A sent comment appears at once at list
 * index 0 and is confirmed or removed when CommentPostEvent arrives.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.Comment;
import cn.renrevan.hezuapp.database.Post;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.events.ChangePostCollectionStateEvent;
import cn.renrevan.hezuapp.events.CommentPostEvent;
import cn.renrevan.hezuapp.events.ConnectRongCloudEvent;
import cn.renrevan.hezuapp.events.GetCommentListEvent;
import cn.renrevan.hezuapp.events.GetPostDetailEvent;
import cn.renrevan.hezuapp.events.ReportPostEvent;
import cn.renrevan.hezuapp.jobs.ChangePostCollectionStateJob;
import cn.renrevan.hezuapp.jobs.CommentPostJob;
import cn.renrevan.hezuapp.jobs.ConnectRongCloudJob;
import cn.renrevan.hezuapp.jobs.GetCommentListJob;
import cn.renrevan.hezuapp.jobs.GetPostDetailJob;
import cn.renrevan.hezuapp.jobs.ReportPostJob;
import cn.renrevan.hezuapp.logic.AnimateFirstDisplayListener;
import cn.renrevan.hezuapp.logic.CommentDBUtil;
import cn.renrevan.hezuapp.logic.FriendLogic;
import cn.renrevan.hezuapp.logic.PostLogic;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.share.HezuShareHelper;
import cn.renrevan.hezuapp.ui.adapter.CommentListAdapter;
import cn.renrevan.hezuapp.ui.adapter.CommentListAdapter.ReplyTxtOnClickListener;
import cn.renrevan.hezuapp.ui.adapter.CommentListAdapter.UserNameInContentOnClickListener;
import cn.renrevan.hezuapp.ui.adapter.CommentListAdapter.UserNameInTitleOnClickListner;
import cn.renrevan.hezuapp.ui.widget.PostDetailMorePopupWindow;
import cn.renrevan.hezuapp.ui.widget.ReportDialog;
import cn.renrevan.hezuapp.ui.widget.SharePlatformWindow;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.DateUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.ScreenUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;
import cn.renrevan.hezuapp.utilities.StringUtil;
import cn.renrevan.pulltorefreshlib.PullToRefreshBase;
import cn.renrevan.pulltorefreshlib.PullToRefreshBase.OnRefreshListener;
import cn.renrevan.pulltorefreshlib.PullToRefreshScrollView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.path.android.jobqueue.CancelResult;
import com.path.android.jobqueue.TagConstraint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 帖子详情页面
 */
public class PostDetailActivity extends HezuBaseActivity {

    /**
     * Intent extra key for the post's server id. initView reads it with getLongExtra, so a launch
     * without it yields -1, which is then used as the article id in every request.
     */
    public static final String EXTRA_KEY_SERVER_ARTICLE_ID = "server_article_id";

    private LinearLayout mPostLL; // 帖子内容模块

    private ListView mCommentListView; // 评论列表的ListView

    /** 头像 **/
    private ImageView portraitIV;

    /** 名字 **/
    private TextView nameTxt;

    /** 性别背景 **/
    private LinearLayout sexBg;

    /** 性别图标 **/
    private ImageView sexIc;

    /** 年龄 **/
    private TextView ageTxt;

    /** 发帖时间 **/
    private TextView postTimeTxt;

    /** 工作地点 **/
    private TextView workPlaceTxt;

    /** 租凭时间 **/
    private TextView rentPeriodTxt;

    /** 帖子内容 **/
    private TextView detailTxt;

    /** 帖子图片集 **/
    private LinearLayout imagesLL;

    /** 图片1 **/
    private ImageView postImg1;

    /** 图片2 **/
    private ImageView postImg2;

    /** 图片3 **/
    private ImageView postImg3;

    /** 发贴地点 **/
    private TextView postPlaceTxt;

    /** 查看数 **/
    private TextView viewsNumTxt;

    /** 回复数 **/
    private TextView replyNumTxt;

    /**
     * Backing list handed to mCommentListAdapter when it is built. Every change here (clear,
     * addAll, add or remove at index 0) is followed by notifyDataSetChanged rather than a new
     * adapter.
     */
    private List<Comment> mCommentList = new ArrayList<Comment>();

    /**
     * Null until GetPostDetailEvent arrives with a post. The chat button, the more popup, the
     * collection state and sharing all read it.
     */
    private Post mPost;

    /**
     * Images from the same event. The first one's thumbnail gives the cached image path that
     * sharing attaches.
     */
    private List<PostImage> mPostImages;

    private CommentListAdapter mCommentListAdapter;

    /** 顶部标题栏 **/
    private LinearLayout mTopbar;

    /** 标题Txt **/
    private TextView mTitleTxt;

    /** 返回按钮 **/
    private ImageButton mBackBtn;

    /** 更多按钮 **/
    private ImageButton mMoreBtn;

    /** 帖子详情的ScrollView **/
    private PullToRefreshScrollView mPostDetailScrollView;

    /** 按钮区域 **/
    private LinearLayout mButtonsLL;

    /** 输入区域 **/
    private LinearLayout mInputLL;

    /** 评论按钮 **/
    private Button mCommentBtn;

    /** 私聊按钮 **/
    private Button mChatBtn;

    /** 输入框 **/
    private EditText mInputTxt;

    /** 发送按钮 **/
    private Button mSendBtn;

    /**
     * Set once in initView. Used as the article id for the detail, comment list, comment, report,
     * collection and share requests.
     */
    private long mServerArticleId;

    /**
     * A new random id is generated for the detail request and passed to GetPostDetailJob.
     */
    private String mGetPostDetailReqUUID;

    /**
     * Regenerated for every comment page request, whether page 1 or a load-more.
     */
    private String mGetCommentListReqUUID;

    /**
     * Portrait options: cached in memory and on disk, showing the default portrait while loading.
     */
    private DisplayImageOptions mDispPortraitOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.portrait_default)
            .build();

    /**
     * Thumbnail options for the post images: the same caching as the portrait, with the
     * empty-photo placeholder while loading.
     */
    private DisplayImageOptions mDispImagesOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.empty_photo)
            .build();

    /**
     * One listener instance shared by every ImageLoader call in updatePostView.
     */
    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * The last comment page requested. It starts at 1, goes up only in doLoadMoreComment and
     * goes back down when that page fails to load.
     */
    private int mPage = 1;

    /** 是否还有更多 **/
    private boolean mHasMore = false;

    /**
     * Created lazily in showShareWindow and then reused. onPause closes it.
     */
    private SharePlatformWindow mSharePlatformWindow;

    /**
     * Built in initView by initPlatformActionListener and passed to every share request.
     */
    private PlatformActionListener mPlatformActionListener;

    /**
     * Created on the first showMoreWin and reused after that. onDestroy closes it if it is
     * showing.
     */
    private PostDetailMorePopupWindow mMorePopupWindow;
    
    /**
     * Created lazily by showReportDialog. Its submit button both checks the text and queues the
     * report.
     */
    private ReportDialog mReportDialog;

    /**
     * bindView looks up its views in this layout by id, so those ids must exist in
     * activity_postdetail.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_postdetail);
    }

    /**
     * Caches the view references that initView, the event handlers and updatePostView use later.
     */
    @Override
    protected void bindView() {
        mTitleTxt = (TextView) findViewById(R.id.topbar_title_txt);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mPostDetailScrollView = (PullToRefreshScrollView) findViewById(R.id.post_detail_scroll_view);
        mCommentListView = (ListView) findViewById(R.id.comment_list_view);

        mPostLL = (LinearLayout) findViewById(R.id.post_ll);

        portraitIV = (ImageView) findViewById(R.id.portrait_img);
        nameTxt = (TextView) findViewById(R.id.name_txt);
        sexBg = (LinearLayout) findViewById(R.id.sex_ic_bg_ll);
        sexIc = (ImageView) findViewById(R.id.sex_ic);
        ageTxt = (TextView) findViewById(R.id.age_txt);
        postTimeTxt = (TextView) findViewById(R.id.post_time_txt);
        workPlaceTxt = (TextView) findViewById(R.id.work_loc_txt);
        rentPeriodTxt = (TextView) findViewById(R.id.find_rent_period_txt);
        detailTxt = (TextView) findViewById(R.id.detail_txt);
        postImg1 = (ImageView) findViewById(R.id.post_img1);
        postImg2 = (ImageView) findViewById(R.id.post_img2);
        postImg3 = (ImageView) findViewById(R.id.post_img3);
        postPlaceTxt = (TextView) findViewById(R.id.my_loc);
        viewsNumTxt = (TextView) findViewById(R.id.views_num_txt);
        replyNumTxt = (TextView) findViewById(R.id.reply_num_txt);

        imagesLL = (LinearLayout) findViewById(R.id.images_ll);

        mButtonsLL = (LinearLayout) findViewById(R.id.buttons_ll);
        mInputLL = (LinearLayout) findViewById(R.id.input_ll);
        mCommentBtn = (Button) findViewById(R.id.comment_btn);
        mChatBtn = (Button) findViewById(R.id.private_chat_btn);
        mInputTxt = (EditText) findViewById(R.id.input_txt);
        mSendBtn = (Button) findViewById(R.id.send_btn);
        mMoreBtn = (ImageButton) findViewById(R.id.more_btn);

        mTopbar = (LinearLayout) findViewById(R.id.top_bar);
    }

    /**
     * Wires the top bar, reads the article id, queues the post-detail request and comment page 1,
     * and sets the listeners. The post block stays hidden behind a busy indicator until
     * GetPostDetailEvent arrives.
     */
    @Override
    protected void initView() {
        mTitleTxt.setText(R.string.he_zu_detail);
        mBackBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                handleFinish();
            }

        });

        mMoreBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               showMoreWin();
            }
        });

        // A missing extra gives -1.
        mServerArticleId = getIntent()
                .getLongExtra(EXTRA_KEY_SERVER_ARTICLE_ID, -1);

        mGetPostDetailReqUUID = UUID.randomUUID().toString();
        // The detail request carries the logged-in user's token when there is one. Otherwise it
        // sends an empty string.
        String token = "";
        if (isUserLogin()) {
            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);
            token = user.getToken();
        }
        // Runs in the background. Its result arrives as GetPostDetailEvent, which dismisses the
        // busy indicator shown just below.
        getDefaultJobManager().addJobInBackground(new GetPostDetailJob(token,
                mGetPostDetailReqUUID, mServerArticleId));

        // INVISIBLE rather than GONE keeps the post block's space while its content loads.
        mPostLL.setVisibility(View.INVISIBLE);
        showBusyIndicator(R.string.hezu_loading, null);

        // On this screen, pull-to-refresh loads the next comment page; it does not reload the
        // post.
        mPostDetailScrollView
                .setOnRefreshListener(new OnRefreshListener<ScrollView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        LogUtil.d("zzf", "onRefresh");
                        // Stamps the refresh header with the current date and time, in abbreviated
                        // form.
                        String label = DateUtils.formatDateTime(
                                PostDetailActivity.this,
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(label);
                        // mHasMore comes from the last successful GetCommentListEvent. While it is
                        // false, no request is made and no event will come back, so the spinner is
                        // stopped here.
                        if (mHasMore) {
                            doLoadMoreComment();
                        } else {
                            showToast(R.string.no_more_data, Toast.LENGTH_SHORT);
                            if (mPostDetailScrollView.isRefreshing()) {
                                mPostDetailScrollView.onRefreshComplete();
                            }
                        }
                    }
                });

        // Also queues comment page 1, through doInitCommentList.
        initCommentListView();

        mCommentBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showCommentInputView(null);
            }
        });

        // Must run before any share starts, because doShareInfo passes mPlatformActionListener to
        // the share helper.
        initPlatformActionListener();

        mChatBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three cases. Not logged in shows a tip. An empty getRongCloudToken first runs
                // connectRongCloud, and the chat opens later from ConnectRongCloudEvent. Otherwise
                // the chat with the post author's server id opens directly.
                if (!isUserLogin()) {
                    showToast(R.string.not_login_tips, Toast.LENGTH_SHORT);
                } else if (TextUtils.isEmpty(SharedPreferencesUtil
                        .getRongCloudToken())) {
                    connectRongCloud();
                } else {
                    FriendLogic.showPrivateChat(PostDetailActivity.this,
                            mPost.getServer_user_id());
                }
            }
        });
    }
    
    /**
     * The connect job and the cancel request both use this tag, so cancelling the busy indicator
     * reaches that job.
     */
    private final String connectRCJobTag = UUID.randomUUID().toString();

    /**
     * Acts only when the first observer name equals this class's simple name, the name
     * connectRongCloud registers, so connect results for other screens are ignored. Success opens
     * the chat with the post author; failure shows a toast.
     */
    public void onEventMainThread(ConnectRongCloudEvent event) {
        List<String> obs = event.getObservers();
        if (obs.get(0).equals(PostDetailActivity.class.getSimpleName())) {
            dismissBusyIndicator();
            if (event.isSuccess()) {
                FriendLogic.showPrivateChat(PostDetailActivity.this,
                        mPost.getServer_user_id());
            } else {
                showToast(R.string.connect_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Queues a connect job with the logged-in user's token, connectRCJobTag and a single observer,
     * this class's simple name. Then it shows a cancellable busy indicator.
     */
    private void connectRongCloud() {
        User user = UserDBUtil.queryUserById(SharedPreferencesUtil
                .getLastLoginUserId());
        List<String> obs = new ArrayList<String>();
        obs.add(PostDetailActivity.class.getSimpleName());
        final ConnectRongCloudJob job = new ConnectRongCloudJob(user.getToken(),
                connectRCJobTag, obs);
        getDefaultJobManager().addJobInBackground(job);

        showBusyIndicator(R.string.connecting,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the indicator cancels every job with this tag through the job
                        // manager and also calls cancel on the job object. The cancel callback
                        // does nothing.
                        getDefaultJobManager().cancelJobsInBackground(
                                new CancelResult.AsyncCancelCallback() {
                                    @Override
                                    public void onCancelled(
                                            CancelResult cancelResult) {

                                    }
                                }, TagConstraint.ALL, connectRCJobTag);
                        job.cancel();
                    }
                });
    }

    /**
     * Each callback posts its work to the application's UI handler before it touches the busy
     * indicator or shows a toast.
     */
    private void initPlatformActionListener() {
        mPlatformActionListener = new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int action, final Throwable t) {
                LogUtil.e("zzf", "onError", t);
                HezuApplication.getUIHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        dismissBusyIndicator();
                        HezuShareHelper.actionToString(action);
                        String text;
                        // Matches on the exception's simple class name. Both named client
                        // exceptions give the client-unavailable text; any other error gives the
                        // generic share-failed text.
                        if ("WechatClientNotExistException".equals(t.getClass()
                                .getSimpleName())) {
                            text = getString(R.string.wechat_client_inavailable);
                        } else if ("WechatTimelineNotSupportedException".equals(t
                                .getClass().getSimpleName())) {
                            text = getString(R.string.wechat_client_inavailable);
                        } else {
                            text = getString(R.string.share_failed);
                        }
                        showToast(text, Toast.LENGTH_SHORT);
                    }
                });
            }

            @Override
            public void onComplete(Platform platform, int action,
                    HashMap<String, Object> res) {
                // Success only dismisses the busy indicator that the platform grid tap showed.
                HezuApplication.getUIHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        dismissBusyIndicator();
                    }
                });
            }

            @Override
            public void onCancel(Platform platform, int action) {
                LogUtil.d("zzf", "onCancel");
                // Cancel dismisses the indicator and only logs the platform name and the action;
                // no toast is shown.
                HezuApplication.getUIHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        dismissBusyIndicator();
                        String text = HezuShareHelper.actionToString(action);
                        text = platform.getName() + " canceled at " + text;
                        LogUtil.d("zzf", text);
                    }
                });

            }
        };
    }

    /**
     * Closes the share window whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        dismissShareWindow();
    }

    /**
     * Only KEYCODE_BACK goes through handleFinish. Every other key goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleFinish();
            // Returning true consumes the key, so the base class's back handling does not run as
            // well; handleFinish finishes the activity itself.
            handled = true;
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Attaches the adapter to the shared comment list and routes its three click callbacks. Reply
     * opens the input in reply mode, and both user-name taps open that user's info. It ends by
     * queuing comment page 1.
     */
    private void initCommentListView() {
        mCommentListAdapter = new CommentListAdapter(this, mCommentList);
        mCommentListView.setAdapter(mCommentListAdapter);

        mCommentListAdapter.setReplyTxtOnClickListener(new ReplyTxtOnClickListener() {

            @Override
            public void onClick(Comment comment) {
                showCommentInputView(comment);
            }
        });

        mCommentListAdapter.setUserNameInTitleOnClickListner(new UserNameInTitleOnClickListner() {

            @Override
            public void onClick(long serverUserid) {
                PostLogic.displayUserInfo(PostDetailActivity.this,
                        serverUserid);
            }

        });

        mCommentListAdapter
                .setUserNameInContentOnClickListener(new UserNameInContentOnClickListener() {

                    @Override
                    public void onClick(long serverUserid) {
                        PostLogic.displayUserInfo(PostDetailActivity.this,
                                serverUserid);
                    }
                });

        doInitCommentList();
    }

    /**
     * Empty content (the callers trim it first) only shows a tip. Otherwise the send job is queued
     * and, without waiting for its result, the comment is inserted locally. The input row is then
     * hidden and cleared, the keyboard closed and the scroll view returned to the top.
     * replyServerCommentId is 0 for a top-level comment.
     */
    private void attemptComment(long replyServerCommentId, String content,
            final String replyToUserName) {
        boolean hasContent = true;
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.please_input_content, Toast.LENGTH_SHORT);
            hasContent = false;
        }

        if (hasContent) {
            // Reads the logged-in user's token. Callers reach this only through the input that
            // showCommentInputView opens after its isUserLogin check.
            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);
            // The job gets a null request id. CommentPostEvent is tied to the local comment only
            // by its position at index 0.
            getDefaultJobManager().addJobInBackground(
                    new CommentPostJob(user.getToken(), null, mServerArticleId,
                            replyServerCommentId, content));
            // Puts the comment at index 0, where onEventMainThread(CommentPostEvent) later updates
            // or removes it.
            simulateComment(mServerArticleId, replyServerCommentId, content,
                    replyToUserName);
            mButtonsLL.setVisibility(View.VISIBLE);
            mInputLL.setVisibility(View.GONE);
            mInputTxt.setText("");
            mInputTxt.clearFocus();
            ScreenUtil.hideKeyboard(this, mInputTxt);

            mPostDetailScrollView.getRefreshableView().fullScroll(
                    ScrollView.FOCUS_UP);
        }
    }

    /**
     * Swaps the button row for the input row and shows the keyboard. A non-null comment sets reply
     * mode: the hint names the comment's author, and both IME send and the send button pass that
     * comment's server id and author name. Null sets top-level mode, with id 0 and no reply name.
     * Each call replaces both listeners, so the latest mode wins.
     */
    private void showCommentInputView(Comment comment) {
        if (!isUserLogin()) {
            showToast(R.string.not_login_tips, Toast.LENGTH_SHORT);
        } else {
            mButtonsLL.setVisibility(View.GONE);
            mInputLL.setVisibility(View.VISIBLE);
            mInputTxt.requestFocus();
            ScreenUtil.showKeyboard(this, mInputTxt);
            if (comment != null) {
                mInputTxt.setHint(getString(R.string.reply_txt_hint,
                        comment.getUser_name()));
                mInputTxt
                        .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView textView,
                                    int id, KeyEvent keyEvent) {
                                boolean handled = false;
                                // Only the IME send action is consumed. Other editor actions
                                // return false and keep their default handling.
                                if (id == EditorInfo.IME_ACTION_SEND) {

                                    attemptComment(
                                            comment.getServer_comment_id(),
                                            mInputTxt.getText().toString()
                                                    .trim(), comment.getUser_name());
                                    handled = true;
                                }
                                return handled;
                            }
                        });

                mSendBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        attemptComment(comment.getServer_comment_id(), mInputTxt
                                .getText().toString().trim(),
                                comment.getUser_name());
                    }
                });
            } else {
                mInputTxt
                        .setHint(getString(R.string.comment_txt_hint));
                mInputTxt
                        .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView textView,
                                    int id, KeyEvent keyEvent) {
                                boolean handled = false;
                                if (id == EditorInfo.IME_ACTION_SEND) {

                                    // 0 as the reply id marks a top-level comment, which
                                    // simulateComment then skips in its reply-target search.
                                    attemptComment(0, mInputTxt.getText().toString()
                                                    .trim(), null);
                                    handled = true;
                                }
                                return handled;
                            }
                        });

                mSendBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        attemptComment(0, mInputTxt
                                .getText().toString().trim(),
                                null);
                    }
                });
            }
        }
    }

    /**
     * False, so the base class does not watch network state. doInitCommentList, doLoadMoreComment,
     * the report dialog and changeCollectionState still check getNetWorkState themselves.
     */
    @Override
    protected boolean shouldMonitorNetworkState() {
        return false;
    }

    /**
     * True, since job results reach this screen only through the onEventMainThread handlers.
     */
    @Override
    protected boolean shouldRegisterEventBus() {
        return true;
    }

    /**
     * True, so keyboard show and hide callbacks are delivered. onHideKeyboard depends on this to
     * bring the button row back.
     */
    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return true;
    }

    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        LogUtil.d("zzf", "onShowKeyboard");
        super.onShowKeyboard(keyboardHeight);
    }

    /**
     * Closes the more popup if it is still showing when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissMoreWin();
    }

    /**
     * Hiding the keyboard abandons a comment in progress: the button row returns and any typed
     * text is cleared.
     */
    @Override
    protected void onHideKeyboard() {
        LogUtil.d("zzf", "onHideKeyboard");
        super.onHideKeyboard();
        mButtonsLL.setVisibility(View.VISIBLE);
        mInputLL.setVisibility(View.GONE);
        mInputTxt.setText("");
        mInputTxt.clearFocus();
        ScreenUtil.hideKeyboard(this, mInputTxt);
    }

    /**
     * Requests mPage, which is still 1 here because this runs from initView. A state of -1 shows a
     * toast and sends no request. mHasMore then stays false, so later pulls report that there is
     * no more data.
     */
    private void doInitCommentList() {
        if (getNetWorkState() == -1) {
            showToast(R.string.network_error, Toast.LENGTH_SHORT);
        } else {
            mGetCommentListReqUUID = UUID.randomUUID().toString();
            getDefaultJobManager().addJobInBackground(
                    new GetCommentListJob(mServerArticleId, mPage,
                            mGetCommentListReqUUID));
        }
    }

    /**
     * With no network, the spinner stops through the UI handler after 500 ms instead of at once.
     * Otherwise mPage goes up before the request, e.g. from 1 to 2, and GetCommentListEvent lowers
     * it again if that page fails.
     */
    private void doLoadMoreComment() {
        if (getNetWorkState() == -1) {
            showToast(R.string.network_error, Toast.LENGTH_SHORT);
            if (mPostDetailScrollView.isRefreshing()) {
                HezuApplication.getUIHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mPostDetailScrollView.onRefreshComplete();
                    }
                }, 500);
            }
        } else {
            mPage++;
            mGetCommentListReqUUID = UUID.randomUUID().toString();
            getDefaultJobManager().addJobInBackground(
                    new GetCommentListJob(mServerArticleId, mPage,
                            mGetCommentListReqUUID));
        }
    }

    /**
     * A null post means the fetch failed: a toast is shown and the screen leaves. Otherwise the
     * views are filled, the post and images are stored, and the author's name and portrait are
     * written to the local user table, updating the row found by server user id or adding a new
     * one. If the logged-in user is the author, the chat button is greyed and disabled.
     */
    public void onEventMainThread(GetPostDetailEvent event) {
        dismissBusyIndicator();
        if (event.getPost() != null) {
            // Takes its values from the event, so it can run before mPost and mPostImages are
            // assigned.
            updatePostView(event.getPost(), event.getImages());

            mPost = event.getPost();
            mPostImages = event.getImages();
            mPostLL.setVisibility(View.VISIBLE);
            mPostDetailScrollView.getRefreshableView().fullScroll(
                    ScrollView.FOCUS_UP);
            User user = UserDBUtil.queryUserByServerUserId(mPost
                    .getServer_user_id());
            LogUtil.d("zzf",
                    "GetPostDetailEvent mPost.getServer_user_id() = "
                            + mPost.getServer_user_id() + " user = " + user);
            if (user != null) {
                user.setName(mPost.getUser_name());
                user.setPortrait_thumb_download_url(mPost
                        .getPortrait_thumb_download_url());
                UserDBUtil.updateUser(user);
            } else {
                user = new User();
                user.setServer_user_id(mPost.getServer_user_id());
                user.setPortrait_thumb_download_url(mPost
                        .getPortrait_thumb_download_url());
                user.setName(mPost.getUser_name());
                UserDBUtil.addUser(user);
            }
            if (isUserLogin()) {
                long userId = SharedPreferencesUtil.getLastLoginUserId();
                user = UserDBUtil.queryUserById(userId);
                // longValue unboxes the stored server user id before comparing it with the post
                // author's id.
                if (user.getServer_user_id().longValue() == mPost.getServer_user_id()) {
                    mChatBtn.setTextColor(Color.LTGRAY);
                    mChatBtn.setEnabled(false);
                }
            }
        } else {
            showToast(R.string.obtain_fail, Toast.LENGTH_SHORT);
            handleFinish();
        }
    }

    /**
     * Runs after a comment send finishes. An id of -1 or lower means the send failed. In that case
     * the optimistic comment that simulateComment put at index 0 is removed. On success the local
     * copy gets its own server id.
     */
    public void onEventMainThread(CommentPostEvent event) {
        if (event.getNewCommentId() <= -1) {
            showToast(R.string.send_fail, Toast.LENGTH_SHORT);
            mCommentList.remove(0);
            mCommentListAdapter.notifyDataSetChanged();
        } else {
            // Only the in-memory comment at index 0 gets the new server id.
            mCommentList.get(0).setServer_comment_id(event.getNewCommentId());
        }
    }

    /**
     * Stops the pull spinner first, in every case. A non-empty page 1 replaces the list with all
     * comments the local database holds for this article. An empty page 1 leaves the list as it
     * is. Later pages append only that page's stored comments. mHasMore changes only on success.
     */
    public void onEventMainThread(GetCommentListEvent event) {
        if (mPostDetailScrollView.isRefreshing()) {
            mPostDetailScrollView.onRefreshComplete();
        }
        if (event.isSuccess()) {
            if (event.getPage() == 1) {
                if (!event.isEmpty()) {
                    List<Comment> db_commentList = CommentDBUtil
                            .queryCommentByServerArticleId(mServerArticleId);
                    mCommentList.clear();
                    mCommentList.addAll(db_commentList);
                    mCommentListAdapter.notifyDataSetChanged();
                }
                mPostDetailScrollView.getRefreshableView().fullScroll(
                        ScrollView.FOCUS_UP);
            } else {
                // Looks the page up by mPage, not event.getPage(). The two agree while a single
                // load-more request is pending.
                List<Comment> db_commentList = CommentDBUtil
                        .queryCommentByServerArticleIdAndPage(mServerArticleId,
                                mPage);
                mCommentList.addAll(db_commentList);
                mCommentListAdapter.notifyDataSetChanged();
            }
            mHasMore = event.hasMore();
        } else {
            // A failed later page steps the page back, so the next pull asks for it again.
            if (event.getPage() != 1) {
                mPage--;
            }
            showToast(R.string.load_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Fills the header, the text fields and up to three image thumbnails. The click listeners
     * capture post and images, so taps open the full portrait, the author's info, or the image
     * viewer at the tapped index.
     */
    private void updatePostView(Post post, List<PostImage> images) {
        ImageLoader.getInstance().displayImage(post.getPortrait_thumb_download_url(),
                portraitIV, mDispPortraitOptions, animateFirstListener);

        portraitIV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PostLogic.displayPostPortrait(PostDetailActivity.this,
                        post.getPortrait_normal_download_url());
            }
        });

        nameTxt.setText(post.getUser_name());
        nameTxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PostLogic.displayUserInfo(PostDetailActivity.this,
                        post.getServer_user_id());
            }
        });

        // Any sex value other than Constants.MAN gets the woman background and icon.
        if (post.getUser_sex() == Constants.MAN) {
            sexBg.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.round_sex_ic_bg_man));
            sexIc.setImageResource(R.drawable.man_white_ic);
        } else {
            sexBg.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.round_sex_ic_bg_woman));
            sexIc.setImageResource(R.drawable.woman_white_ic);
        }
        // Appending "" makes a string, so setText does not take the number as a resource id. The
        // view and reply counts below do the same.
        ageTxt.setText(post.getUser_age() + "");
        // The post time shows month, day, hour and minute; the rent dates show month and day only
        // and go into rent_period_format. A formatting exception is caught, so the fields after
        // this block are still set.
        try {
            postTimeTxt.setText(DateUtil.date2String(post.getPost_time(),
                    "MM-dd HH:mm"));
            String rentFrom = DateUtil.date2String(post.getRent_start_date(),
                    "MM-dd");
            String rentTo = DateUtil.date2String(post.getRent_end_date(),
                    "MM-dd");
            rentPeriodTxt.setText(getResources().getString(
                    R.string.rent_period_format, rentFrom, rentTo));
        } catch (Exception e) {
            e.printStackTrace();
        }
        workPlaceTxt.setText(post.getWork_place());
        detailTxt.setText(post.getDetail());
        postPlaceTxt.setText(post.getPost_place());
        viewsNumTxt.setText(post.getViews() + "");
        replyNumTxt.setText(post.getReply_num() + "");

        // With no images the whole strip is hidden. With one to three, the unused slots are
        // INVISIBLE rather than GONE, so the thumbnails in use keep their places, and a slot with
        // an empty URL is not loaded. More than three images leave the strip visible with no slot
        // updated.
        if (images == null || images.isEmpty()) {
            imagesLL.setVisibility(View.GONE);
        } else {
            imagesLL.setVisibility(View.VISIBLE);
            switch (images.size()) {
                case 1: // 一张图片
                    postImg1.setVisibility(View.VISIBLE);
                    postImg2.setVisibility(View.INVISIBLE);
                    postImg3.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(images.get(0)
                            .getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(
                                images.get(0).getThumb_download_url(),
                                postImg1, mDispImagesOptions,
                                animateFirstListener);
                    postImg1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The index is the tapped slot's position in images, so the viewer
                            // opens on that image.
                            PostLogic.displayPostImages(PostDetailActivity.this,
                                    images, 0);
                        }
                    });
                    break;

                case 2:
                    postImg1.setVisibility(View.VISIBLE);
                    postImg2.setVisibility(View.VISIBLE);
                    postImg3.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(images.get(0)
                            .getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(
                                images.get(0).getThumb_download_url(),
                                postImg1, mDispImagesOptions,
                                animateFirstListener);
                    if (!TextUtils.isEmpty(images.get(1)
                            .getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(
                                images.get(1).getThumb_download_url(),
                                postImg2, mDispImagesOptions,
                                animateFirstListener);
                    postImg1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PostLogic.displayPostImages(PostDetailActivity.this,
                                    images, 0);
                        }
                    });

                    postImg2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PostLogic.displayPostImages(PostDetailActivity.this,
                                    images, 1);
                        }
                    });
                    break;

                case 3:
                    postImg1.setVisibility(View.VISIBLE);
                    postImg2.setVisibility(View.VISIBLE);
                    postImg3.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(images.get(0)
                            .getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(
                                images.get(0).getThumb_download_url(),
                                postImg1, mDispImagesOptions,
                                animateFirstListener);
                    if (!TextUtils.isEmpty(images.get(1)
                            .getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(
                                images.get(1).getThumb_download_url(),
                                postImg2, mDispImagesOptions,
                                animateFirstListener);
                    if (!TextUtils.isEmpty(images.get(2)
                            .getThumb_download_url()))
                        ImageLoader.getInstance().displayImage(
                                images.get(2).getThumb_download_url(),
                                postImg3, mDispImagesOptions,
                                animateFirstListener);

                    postImg1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PostLogic.displayPostImages(PostDetailActivity.this,
                                    images, 0);
                        }
                    });

                    postImg2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PostLogic.displayPostImages(PostDetailActivity.this,
                                    images, 1);
                        }
                    });

                    postImg3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PostLogic.displayPostImages(PostDetailActivity.this,
                                    images, 2);
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds a local comment and shows it before the server confirms the send. Name, server id,
     * portrait, time and page 1 are filled only while a user is logged in. The reply id is 0 and the
     * reply name is null for a top-level comment; a reply gets the replied-to author's server id.
     */
    private void simulateComment(long replyServerArticleId,
            long replyServerCommentId, String content,
            final String replyToUserName) {
        Comment newComment = new Comment();
        newComment.setServer_article_id(replyServerArticleId);
        newComment.setReply_to_comment_id(replyServerCommentId);
        newComment.setContent(content);
        newComment.setReply_to_user_name(replyToUserName);

        if (isUserLogin()) {
            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);
            newComment.setUser_name(user.getName());
            newComment.setServer_user_id(user.getServer_user_id());
            newComment.setPortrait_thumb_download_url(user
                    .getPortrait_thumb_download_url());
            newComment.setPost_time(new Date());
            newComment.setPage(1);
        }
        // Finds the replied-to comment in the loaded list and copies its author's server id. If
        // several match, the last one wins. Nothing is set for a top-level comment (id 0) or when
        // the target is not loaded.
        for (Comment c : mCommentList) {
            if (replyServerCommentId != 0 && c.getServer_comment_id() == replyServerCommentId) {
                newComment.setReply_to_user_id(c.getServer_user_id());
            }
        }
        // Newest first. Index 0 is the slot that CommentPostEvent reads.
        mCommentList.add(0, newComment);

        mCommentListAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the popup once, with three rows: 0 shares, 1 changes the collection state, 2
     * reports. The popup closes before the chosen action runs. The collection flag is read again
     * from mPost each time it is shown, so a change from ChangePostCollectionStateEvent shows on
     * the next opening.
     */
    private void showMoreWin() {
        if (mMorePopupWindow == null) {
            mMorePopupWindow = new PostDetailMorePopupWindow(this, new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    dismissMoreWin();
                    switch (position) {
                        case 0 :
                            showShareWindow();
                            break;

                        case 1 :
                            changeCollectionState();
                            break;

                        case 2 :
                            showReportDialog();
                            break;
                    }
                }
            });
            mMorePopupWindow.setIsCollection(mPost.getHas_like() == 1);
        }
        if (!mMorePopupWindow.isShowing()) {
            mMorePopupWindow.setIsCollection(mPost.getHas_like() == 1);
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            // Anchored at the top right of the content view, 10 dp from the right edge, and 15 dp
            // above the bottom of the top bar. For example, with root y 0, a 96 px bar and 15 dp
            // converting to 30 px, the y offset is 0 + 96 - 30 = 66.
            mMorePopupWindow.showAtLocation(root, Gravity.RIGHT | Gravity.TOP,
                    ScreenUtil.dip2px(this, 10),
                    (int) Math.ceil(root.getY()) + mTopbar.getHeight()
                            - ScreenUtil.dip2px(this, 15));
        }
    }

    private void dismissMoreWin() {
        if (mMorePopupWindow != null && mMorePopupWindow.isShowing()) {
            mMorePopupWindow.dismiss();
        }
    }
    
    /**
     * Builds the dialog once. Submit rejects empty text and a missing network with toasts.
     * Otherwise it queues a report with a null request id and the trimmed text, closes the dialog,
     * and clears the box so the next opening starts empty.
     */
    private void showReportDialog() {
        if (mReportDialog == null) {
            mReportDialog = ReportDialog.create(this, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    EditText txt = mReportDialog.getEditTxt();
                    String content = txt.getText().toString().trim();
                    if (TextUtils.isEmpty(content)){
                        showToast(R.string.please_input_content, Toast.LENGTH_SHORT);
                    } else if (getNetWorkState() == -1) {
                        showToast(R.string.network_error, Toast.LENGTH_SHORT);
                    } else {
                        getDefaultJobManager().addJobInBackground(new ReportPostJob(
                                null, content, mServerArticleId));
                        dismissReportDialog();
                        txt.setText("");
                    }
                }
            });
        }
        if (!mReportDialog.isShowing()){
            mReportDialog.show();
        }
    }

    private void dismissReportDialog() {
        if (mReportDialog != null && mReportDialog.isShowing()){
            mReportDialog.dismiss();
        }
    }
    
    /**
     * Shows only a success or failure toast; nothing else changes.
     */
    public void onEventMainThread(ReportPostEvent event) {
        if (event.isSuccess()) {
            showToast(R.string.report_success, Toast.LENGTH_SHORT);
        } else {
            showToast(R.string.report_fail, Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * On success it shows the event's message and stores the new state in mPost, which the more
     * popup reads the next time it opens. A failure shows nothing.
     */
    public void onEventMainThread(ChangePostCollectionStateEvent event) {
        if (event.isSuccess()) {
            showToast(event.getMsg(), Toast.LENGTH_SHORT);
            mPost.setHas_like(event.isIsCollected() ? 1 : 0);
        }
    }

    /**
     * Builds the window once from the platform icons and names. Cancel closes it and a grid tap
     * starts the share. It is shown at the bottom of the content view's first child.
     */
    private void showShareWindow() {
        if (mSharePlatformWindow == null) {
            mSharePlatformWindow = new SharePlatformWindow(this,
                    Constants.PLATFORM_ICON_IDS,
                    getResources().getStringArray(R.array.platform_names));
            mSharePlatformWindow.setCancelButtOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissShareWindow();
                }
            });
            mSharePlatformWindow
                    .setPlatformGridOnItemClickListener(new PlatformListItemOnClickListerner());
        }

        if (!mSharePlatformWindow.isShowing()) {
            ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            View rootView = root.getChildAt(0);
            mSharePlatformWindow.showAtLocation(rootView, Gravity.BOTTOM,
                    0, 0);
        }
    }

    private void dismissShareWindow() {
        if (mSharePlatformWindow != null
                && mSharePlatformWindow.isShowing()) {
            mSharePlatformWindow.dismiss();
        }
    }

    /**
     * A tap shows a busy indicator, which mPlatformActionListener later dismisses. It then shares
     * the post with the cached path of the first image's thumbnail, or an empty path when there
     * are no images. Exceptions thrown while sharing are caught and printed.
     */
    private class PlatformListItemOnClickListerner implements
            OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            showBusyIndicator(R.string.hezu_loading, null);
            String imagePath = "";
            
            if (mPostImages != null && !mPostImages.isEmpty()) {
                String imageDownloadUrl = mPostImages.get(0)
                        .getThumb_download_url();
                imagePath = StringUtil.getCachedImagePath(imageDownloadUrl);
            }
            try {
                doShareInfo(position, mPost.getUser_name(), mServerArticleId,
                        imagePath, mPost.getWork_place());
                LogUtil.d("zzf", "mPost.getUser_name() = " + mPost.getUser_name() + " mServerArticleId = " + mServerArticleId + "imagePath = " + imagePath + " mPost.getWork_place() = " + mPost.getWork_place());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The link is SHARE_URL_FORMAT filled with the article id. The text is share_txt_format filled
     * with the author's name and work place, and the title is empty. position is passed on as the
     * tapped grid index.
     */
    private void doShareInfo(int position, String userName, long serverArticleId,
            String imagePath, String workPlace) {
        String url = String.format(Constants.SHARE_URL_FORMAT, serverArticleId);
        HezuShareHelper.multiPlatformShare(position, "", url, getString(
                        R.string.share_txt_format, userName, workPlace),
                        imagePath, mPlatformActionListener);
    }
    
    /**
     * Needs a logged-in user and a network connection, and shows a toast for each one missing.
     * Otherwise it queues a change job with the user's token and the article id. The resulting
     * state comes back in ChangePostCollectionStateEvent.
     */
    private void changeCollectionState() {

        if (!isUserLogin()) {
            showToast(R.string.not_login_tips, Toast.LENGTH_SHORT);
        } else if (getNetWorkState() == -1) {
            showToast(R.string.network_error, Toast.LENGTH_SHORT);
        } else {
            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);
            getDefaultJobManager().addJobInBackground(
                    new ChangePostCollectionStateJob(user.getToken(),
                            mServerArticleId, null));
        }
    }

    /**
     * When getXGContent returns a value, HomeActivity is started and the value is set to null, so
     * this happens once. In every case the activity then finishes. Both the back paths and a
     * failed detail load end here.
     */
    private void handleFinish() {
        String json = SharedPreferencesUtil.getXGContent();
        if (json != null) {
            LogUtil.d("zzf", " handleFinish json = " + json);
            Intent i = new Intent(PostDetailActivity.this, HomeActivity.class);
            startActivity(i);
            SharedPreferencesUtil.setXGContent(null);
        }

        finish();
    }
}
