/*
 * Shows a screen after a post is published that lets the user share it to one of two platforms or
 * simply close. A click on a share button shows a busy indicator and maps the button id to a
 * platform code. It then reads the name, image path, work place and server id from the launching
 * Intent and passes a built URL and text to HezuShareHelper. One PlatformActionListener, created
 * in initView, receives every share result. Each callback posts to the UI handler, where it
 * dismisses the indicator; only errors produce a toast.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.share.HezuShareHelper;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;

import java.util.HashMap;

/**
 * 分享界面
 */
public class SharePublishActivity extends HezuBaseActivity {

    /**
     * intent参数-帖子的地址
     */
    public static final String EXTRA_K_WORK_PLACE = "k_work_place";

    /**
     * intent参数-用户名，用来设置分享文字的一部分
     */
    public static final String EXTRA_K_NAME = "k_name";

    /**
     * intent参数-帖子图片路径
     */
    public static final String EXTRA_K_IMG_PATH = "k_img_path";

    /**
     * intent参数-帖子ID
     */
    public static final String EXTRA_K_POST_SERVER_ID = "k_server_id";

    private Button shareWeixinFriendBtn;

    private Button shareSinaWeiboBtn;

    private Button returnHomeBtn;

    private ImageButton mBackBtn;

    private TextView mTitle;

    /**
     * Created once in initView and passed to every share call, so initView must run before any
     * share button is clicked.
     */
    private PlatformActionListener mPlatformActionListener;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_sharepublish);
    }

    @Override
    protected void bindView() {

        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mTitle = (TextView) findViewById(R.id.topbar_title_txt);


        shareWeixinFriendBtn = (Button) findViewById(R.id.share_weixinfriend_btn);
        shareSinaWeiboBtn = (Button)findViewById(R.id.share_sinaweibo_btn);
        returnHomeBtn = (Button)findViewById(R.id.return_btn);
    }

    @Override
    protected void initView() {
        mTitle.setText(R.string.publish_post);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        returnHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both share buttons use one listener, which tells them apart by view id.
        shareWeixinFriendBtn.setOnClickListener(shareBtnOnClickListener);
        shareSinaWeiboBtn.setOnClickListener(shareBtnOnClickListener);

        initPlatformActionListener();
    }

    @Override
    protected boolean shouldMonitorNetworkState() {
        return false;
    }

    @Override
    protected boolean shouldRegisterEventBus() {
        return false;
    }

    @Override
    protected boolean sholudMonitorSoftkeyboard() {
        return false;
    }

    /**
     * 初始化分享接口的回调监听器
     */
    private void initPlatformActionListener() {
        mPlatformActionListener = new PlatformActionListener() {
            /**
             * 分享出错后的回调
             * @param platform 出错的分享接口
             * @param action 出错的分享动作
             * @param t 异常提示
             */
            @Override
            public void onError(final Platform platform, final int action, final Throwable t) {
                LogUtil.e("zzf", "onError", t);
                // The work is posted to the UI handler so the dialog and toast calls run on the
                // main thread.
                HezuApplication.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissBusyIndicator();
                        HezuShareHelper.actionToString(action);
                        //显示错误信息
                        String msgStr;
                        // Errors are matched by simple class name; both WeChat cases show the same
                        // "client unavailable" text, and any other throwable shows the generic
                        // failure text.
                        if ("WechatClientNotExistException".equals(t.getClass().getSimpleName())) { // 微信客户端不存在
                            msgStr = getString(R.string.wechat_client_inavailable);
                        } else if ("WechatTimelineNotSupportedException".equals(t.getClass().getSimpleName())) {// 微信朋友圈不支持
                            msgStr = getString(R.string.wechat_client_inavailable);
                        } else {
                            msgStr = getString(R.string.share_failed);
                        }
                        showToast(msgStr, Toast.LENGTH_SHORT);
                    }
                });
            }

            /**
             * 分享成功后的操作，
             * @param platform 分享成功的接口
             * @param action 分享成功的动作
             * @param res 分享接口返回的结果
             */
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                // Success only closes the busy indicator and shows no message.
                HezuApplication.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissBusyIndicator();
                    }
                });
            }

            /**
             * 用户取消分享触发的回调
             * @param platform 取消分享的接口
             * @param action 取消分享的动作
             */
            @Override
            public void onCancel(final Platform platform, final int action) {
                LogUtil.d("zzf", "onCancel");
                HezuApplication.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissBusyIndicator();
                        String type = HezuShareHelper.actionToString(action);
                        // A cancel is only logged, with the platform name and action type, and the
                        // user sees nothing.
                        CharSequence msg = platform.getName() + " canceled at " + type;
                        LogUtil.d("zzf", msg.toString());
                    }
                });
            }
        };
    }

    /**
     * 图文分享按钮的单击回调
     */
    private View.OnClickListener shareBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The indicator has no cancel listener; it is closed only by one of the
            // PlatformActionListener callbacks.
            showBusyIndicator(R.string.hezu_loading, null);

            // Button ids map to the share grid's platform codes 0 and 2. Any other id leaves -1,
            // which is passed on unchanged.
            int platform = -1;
            switch (v.getId()) {
                case R.id.share_weixinfriend_btn:       // 分享微信好友
                    platform = 0;
                    break;
                case R.id.share_sinaweibo_btn:          // 微博分享
                    platform = 2;
                    break;
                default:
                    break;
            }

            String name = getIntent().getStringExtra(EXTRA_K_NAME);
            String imagepath = getIntent().getStringExtra(EXTRA_K_IMG_PATH);
            String workPlace = getIntent().getStringExtra(EXTRA_K_WORK_PLACE);
            // A missing server id defaults to -1, and that value still goes into the share URL.
            long postserverid = getIntent().getLongExtra(EXTRA_K_POST_SERVER_ID, -1);
            doShareInfo(platform, name, postserverid, imagepath, workPlace);
        }
    };

    /**
     * 分享方法，各种参数来自于启动本界面的Intent
     */
    private void doShareInfo(int platform, String name, long postserverid, String imagepath, String workPlace) {
        // The post's server id is formatted into the share URL template from Constants.
        String shareUrl = String.format(Constants.SHARE_URL_FORMAT, postserverid);
        // The title is passed as an empty string, and the share text is built from the name and
        // work place taken from the Intent.
        HezuShareHelper.multiPlatformShare(platform, "", shareUrl, getString(R.string.share_txt_format, name, workPlace), imagepath, mPlatformActionListener);
    }

}
