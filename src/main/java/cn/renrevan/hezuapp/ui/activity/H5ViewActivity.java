/*
 * Shows one news article in a WebView and lets the user share it from a popup of platforms. The
 * base class runs setContentView, bindView and initView in that order, so the views found in
 * bindView are ready when initView uses them. Both the WebView and the share call build the same
 * article address from the id extra. Tapping a platform shows the busy indicator and passes the
 * title and address to HezuShareHelper along with the listener from initPlatformActionListener.
 * That listener's callbacks post to the UI handler to hide the indicator and, on error, show a
 * toast.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.share.HezuShareHelper;
import cn.renrevan.hezuapp.ui.widget.SharePlatformWindow;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;

import java.util.HashMap;

public class H5ViewActivity extends HezuBaseActivity {
    /**
     * Intent extra keys: the id becomes the query value of the article address, and the title
     * fills the top bar and is also used as the share title.
     */
    public static final String EXTRA_K_ID = "k_id";
    public static final String EXTRA_K_TITLE = "k_title";

    private WebView webView;
    private ImageButton backBtn;
    private TextView titleTxt;
    private Button shareBtn;
    /**
     * Created on the first share tap and then reused, so repeated taps never build a second popup.
     */
    private SharePlatformWindow mSharePlatformWindow;
    /**
     * Built at the end of initView, before any click can run, so every share call receives a
     * non-null listener.
     */
    private PlatformActionListener mPlatformActionListener;

    @Override
    protected void bindView() {
        webView = (WebView) findViewById(R.id.web_view);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        titleTxt = (TextView) findViewById(R.id.topbar_title_txt);
        shareBtn = (Button) findViewById(R.id.share_btn);
    }

    @Override
    protected void initView() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleTxt.setText(getIntent().getStringExtra(EXTRA_K_TITLE));

        // When the id is missing, a load_fail toast is shown and finish() is called; finish()
        // returns at once, so the share button and listener below are still set up.
        String strategyServerId = getIntent().getStringExtra(EXTRA_K_ID);
        if (strategyServerId != null) {
            webView.getSettings();
            // For an id of 42, the query becomes id=42&plat=android; the platform parameter is
            // fixed.
            webView.loadUrl("http://app.example/index/news?id="+strategyServerId+"&plat=android");
        } else {
            showToast(R.string.load_fail, Toast.LENGTH_SHORT);
            H5ViewActivity.this.finish();
        }

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareWindow();
            }
        });

        initPlatformActionListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The base onPause has already hidden the busy indicator and toast; this also closes the
        // share popup.
        dismissShareWindow();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_h5view);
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
     * The cancel button and grid listener are attached only when the window is created, because
     * later calls reuse the same instance.
     */
    private void showShareWindow() {
        if (mSharePlatformWindow == null) {
            mSharePlatformWindow = new SharePlatformWindow(this, Constants.PLATFORM_ICON_IDS,
                    getResources().getStringArray(R.array.platform_names));
            mSharePlatformWindow.setCancelButtOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissShareWindow();
                }
            });
            mSharePlatformWindow.setPlatformGridOnItemClickListener(new PlatformListItemOnClickListerner());
        }
        // The isShowing guard stops a second showAtLocation call when the button is tapped while
        // the popup is already open.
        if (!mSharePlatformWindow.isShowing()) {
            // Anchors to the first child of the content frame, which is the layout inflated in
            // setContentView; Gravity.BOTTOM with zero offsets pins the popup to the bottom edge.
            ViewGroup group = (ViewGroup) findViewById(android.R.id.content);
            View rootView = group.getChildAt(0);
            mSharePlatformWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        }
    }

    private void dismissShareWindow() {
        if (mSharePlatformWindow != null && mSharePlatformWindow.isShowing())  {
            mSharePlatformWindow.dismiss();
        }
    }

    private class PlatformListItemOnClickListerner implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The indicator stays up until onError, onComplete or onCancel dismisses it.
            showBusyIndicator(R.string.hezu_loading, null);

            String strategyServerId = getIntent().getStringExtra(EXTRA_K_ID);
            // The tapped grid position is passed unchanged as the first argument, followed by the
            // title extra, the same address the WebView loaded, and two empty strings.
            HezuShareHelper.multiPlatformShare(position, getIntent().getStringExtra(EXTRA_K_TITLE),"http://app.example/index/news?id="+strategyServerId+"&plat=android","","",mPlatformActionListener);
        }
    }

    private void initPlatformActionListener() {
        mPlatformActionListener = new PlatformActionListener() {
            @Override
            public void onError(Platform platform, final int action, final Throwable t) {
                LogUtil.e("zzf", "onError", t);
                // Posting to the UI handler makes the dismiss and toast run on the main thread,
                // whichever thread delivers the callback.
                HezuApplication.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissBusyIndicator();
                        HezuShareHelper.actionToString(action);

                        String shareFailedStr = "";
                        // Errors are matched by the exception's simple class name. Both
                        // client-missing cases show the same wechat_client_inavailable text, and
                        // every other error shows share_failed.
                        if("WechatClientNotExistException".equals(t.getClass().getSimpleName())){//微信朋友没安装
                            shareFailedStr = getString(R.string.wechat_client_inavailable);
                        }else if("WechatTimelineNotSupportedException".equals(t.getClass().getSimpleName())){//微信朋友圈没安装
                            shareFailedStr = getString(R.string.wechat_client_inavailable);
                        }else{//其它错误
                            shareFailedStr = getString(R.string.share_failed);
                        }
                        showToast(shareFailedStr, Toast.LENGTH_SHORT);
                    }
                });
            }

            // A successful share only clears the indicator and shows no message.
            @Override
            public void onComplete(Platform platform, int action, final HashMap<String, Object> res) {
                HezuApplication.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissBusyIndicator();

                    }
                });
            }

            // A cancel clears the indicator and logs the platform name together with the action
            // text from actionToString; the user sees no message.
            @Override
            public void onCancel(final Platform platform, final int action) {
                LogUtil.d("zzf", "onCancel");
                HezuApplication.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissBusyIndicator();
                        String actionString = HezuShareHelper.actionToString(action);
                        String showMsg = platform.getName() + " canceled at " + actionString;
                        LogUtil.d("zzf", showMsg);
                    }
                });

            }

        };
    }
}
