/*
 * Serves as the launch screen: it runs app-wide setup in onCreate, then after a two-second fade-in
 * of a splash image it opens the next screen. onCreate first drops a launcher relaunch into an
 * existing task. It then initialises the database, server address, storage, crash handler,
 * sharing, push registration, default city, location, image loader, chat SDK and job manager,
 * refreshes the token when needed, and reconnects chat if a chat token was saved. When the fade
 * ends, a saved push payload with an article id opens that post; otherwise the home screen opens.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.CrashHandler;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.City;
import cn.renrevan.hezuapp.database.HezuDBHelper;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.jobs.UpdateTokenJob;
import cn.renrevan.hezuapp.json.JSONException;
import cn.renrevan.hezuapp.json.JSONObject;
import cn.renrevan.hezuapp.location.HezuLocationHelper;
import cn.renrevan.hezuapp.logic.ConnectRongCloudLogic;
import cn.renrevan.hezuapp.logic.LoginLogic;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.share.HezuShareHelper;
import cn.renrevan.hezuapp.ui.adapter.StartupViewPagerAdapter;
import cn.renrevan.hezuapp.utilities.Constants;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import io.rong.imkit.RongIM;

import java.util.UUID;

public class StartupActivity extends HezuBaseActivity {
    private ViewPager viewPager;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//已有任务在运行时从桌面图标再次启动，直接结束本页面
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			LogUtil.d("devlog","action = " + action);
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

        // The database is initialised before the user lookup further down, which reads the login
        // user's token.
        HezuDBHelper.init(getApplicationContext());
        //设置服务器地址
        SharedPreferencesUtil.setServerUrl("http://server.example/");
        //初始化外部存储
        mApplication.initStorage();
        //尽早捕获错误
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplication());
        //使用分享功能时初始化
        HezuShareHelper.init(this);
        XGPushConfig.enableDebug(this, false);
        // The start time lets both callbacks log how long registration took, in whole seconds
        // because of the integer division by 1000.
        final long time = System.currentTimeMillis();
        XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                LogUtil.d("devlog", "+++ register push sucess.\n time = "
                        + ((System.currentTimeMillis() - time) / 1000));
            }
            @Override
            public void onFail(Object data, int errCode, String msg) {
                LogUtil.d("devlog", "+++ register push fail. errCode:" + errCode + ",msg:"
                        + msg + "\n time = " + ((System.currentTimeMillis() - time) / 1000));
            }
        });
        //如果没有选择过的话，就是默认城市
        initDefaultLocationCity();
        //初始化定位
        HezuLocationHelper.init(getApplicationContext());
        //初始化ImageLoader
        mApplication.initImageLoader(getApplicationContext());
        //初始化融云（IMKit）
        RongIM.init(getApplicationContext());
        //初始化Jobmanger
        mApplication.configureJobManager();
        // This runs after configureJobManager because the token job is queued on the application's
        // job manager.
        if (LoginLogic.shouldUpdateToken()){
            //更新token
            long id = SharedPreferencesUtil.getLastLoginUserId();
            User user = UserDBUtil.queryUserById(id);
            HezuApplication.getJobManager().addJobInBackground(new UpdateTokenJob(user.getToken(), UUID.randomUUID().toString()));
        }
        String chattoken = SharedPreferencesUtil.getRongCloudToken();
        // Chat reconnects only when a token was stored; any exception is printed and startup
        // carries on.
        if(!TextUtils.isEmpty(chattoken)){
            try {
                ConnectRongCloudLogic.connectRongCloudServer(chattoken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	protected void bindView() {
		imageView = (ImageView) findViewById(R.id.image);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
	}

	@Override
	protected void initView() {
		// 设置渐变动画效果
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		// A fade from transparent to opaque over 2000 ms. Navigation happens only in
		// onAnimationEnd, so the splash lasts as long as this duration.
		aa.setDuration(2000);
		imageView.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
                LogUtil.d("devlog","onAnimationEnd");
                // The saved push payload is parsed as JSON and its "aid" string becomes a long
                // article id. A JSONException is printed, and the code falls through to the home
                // screen.
                String xg =  SharedPreferencesUtil.getXGContent();
                if(xg != null){
                    try {
                        JSONObject json = new JSONObject(xg);
                        String articleId = json.getString("aid");
                        Intent intent = new Intent(StartupActivity.this, PostDetailActivity.class);
                        intent.putExtra("server_article_id",Long.valueOf(articleId));
                        startActivity(intent);
                        finish();
                        // Returning here skips the home-screen launch below.
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
				Intent intent = new Intent(StartupActivity.this,
						HomeActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	private void initGuideViewPager() {
		final StartupViewPagerAdapter adapter = new StartupViewPagerAdapter(
				Constants.GUIDE_PIC_IDS, this);
		viewPager.setAdapter(adapter);
		adapter.setOnItemClickListener(new StartupViewPagerAdapter.onItemClickListener() {
			@Override
			public void onClick(int position, ImageView iv) {
				// Only a tap on the last guide image goes to the home screen; taps on earlier
				// images do nothing.
				if (position == Constants.GUIDE_PIC_IDS.length - 1) {
					Intent intent = new Intent(StartupActivity.this, HomeActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_startup);
	}

	@Override
	protected boolean sholudMonitorSoftkeyboard() {
		return false;
	}

	@Override
	protected boolean shouldRegisterEventBus() {
		return false;
	}

	@Override
	protected boolean shouldMonitorNetworkState() {
		return false;
	}

    /**
     * A default city is stored only when none is saved, so a city already chosen is never
     * overwritten.
     */
    private void initDefaultLocationCity(){
        City currentCity = SharedPreferencesUtil.getCurrentCity();
        if(currentCity == null){
            currentCity = new City();
            currentCity.setName(HezuApplication.getContext().getString(R.string.default_city));
            currentCity.setLat(31.262992);
            currentCity.setLng(121.487899);
            SharedPreferencesUtil.setCurrentCity(currentCity);
        }

    }

}
