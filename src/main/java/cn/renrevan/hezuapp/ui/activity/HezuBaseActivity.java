/*
 * Base class for the app's activities. onCreate sets up shared services and then calls
 * setContentView, bindView and initView in that order. Three boolean hooks let each subclass opt
 * into network-change callbacks keyed by a random per-instance tag, EventBus registration, and a
 * global-layout listener that detects the soft keyboard. Lifecycle overrides record the current
 * ACTIVITY_STATE_E and, together with HezuApplication's activity list, move the app between
 * Foreground, Background and Destroyed, calling onAppGoForeground and onAppGoBackground. onDestroy
 * calls the same hooks again to undo the registrations, so each hook must return the same value
 * every time.
 */
package cn.renrevan.hezuapp.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Toast;

import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.application.HezuApplication.APP_STATE_E;
import cn.renrevan.hezuapp.database.User;
import cn.renrevan.hezuapp.jobs.UpdateTokenJob;
import cn.renrevan.hezuapp.logic.LoginLogic;
import cn.renrevan.hezuapp.logic.UserDBUtil;
import cn.renrevan.hezuapp.network.NetworkStateReceiver;
import cn.renrevan.hezuapp.ui.widget.BusyIndicator;
import cn.renrevan.hezuapp.utilities.HardwareUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.path.android.jobqueue.JobManager;

import de.greenrobot.event.EventBus;

import java.util.UUID;

public abstract class HezuBaseActivity extends FragmentActivity implements
		NetworkStateReceiver.NetworkStateOnChangeListener {

	/**
	 * onStart does not change mState, so between onCreate and onResume getCurrentState still
	 * returns onCreate.
	 */
	public enum ACTIVITY_STATE_E {
		onCreate, onStart, onResume, onPause, onStop, onDestroy;
	}

	/**
	 * Default means the keyboard has not been seen yet, Show means it is open, and HideFromShow
	 * means it closed after being open. The only transitions are into Show and from Show to
	 * HideFromShow, so each open or close fires its callback once.
	 */
	public enum SOFTKEYBOARD_STATE_E {
		Default, Show, HideFromShow
	}

	// 适配输入法面板弹出后布局的变化
	public class SoftKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			if (HezuBaseActivity.this.sholudMonitorSoftkeyboard()) {
				ViewGroup rootLayout = (ViewGroup) findViewById(android.R.id.content);
				// heightDiff is the window root height minus the content frame height. A value at
				// or below contentViewTop, the status-bar offset, is treated as no keyboard.
				int heightDiff = rootLayout.getRootView().getHeight()
						- rootLayout.getHeight();
				// 获取状态栏高度
				int contentViewTop = getWindow().findViewById(
						Window.ID_ANDROID_CONTENT).getTop();
				if (heightDiff <= contentViewTop) {
					if (mSoftkeyboardState == SOFTKEYBOARD_STATE_E.Show) {
						HezuBaseActivity.this.onHideKeyboard();
						mSoftkeyboardState = SOFTKEYBOARD_STATE_E.HideFromShow;
					}

				} else {
					if (mSoftkeyboardState == SOFTKEYBOARD_STATE_E.Default || mSoftkeyboardState == SOFTKEYBOARD_STATE_E.HideFromShow) {
                        // For example, a 1920 root, a 1200 content frame and a 75 top give a
                        // heightDiff of 720 and a reported keyboard height of 645.
                        int softkeyboardHeight = heightDiff - contentViewTop;
						HezuBaseActivity.this
								.onShowKeyboard(softkeyboardHeight);
						mSoftkeyboardState = SOFTKEYBOARD_STATE_E.Show;
					}
				}
			}
		}

	}

	private ACTIVITY_STATE_E mState;
	private Toast mToast;
	private BusyIndicator mBusyIndicator;
	protected HezuApplication mApplication;
	private String mTag;
	private SoftKeyboardListener mSoftKeyboardListener;
	/**
	 * Starts as Default, so the first large height gap counts as a keyboard opening.
	 */
	private SOFTKEYBOARD_STATE_E mSoftkeyboardState = SOFTKEYBOARD_STATE_E.Default;

	protected abstract void setContentView();

	protected abstract void bindView();

	protected abstract void initView();

	protected abstract boolean shouldMonitorNetworkState();

	protected abstract boolean shouldRegisterEventBus();

	// 是否监听键盘弹出
	protected abstract boolean sholudMonitorSoftkeyboard();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mState = ACTIVITY_STATE_E.onCreate;
		mApplication = (HezuApplication) getApplication();
		// 给每个Activity增加TAG，便于回调处理
		mTag = UUID.randomUUID().toString();
		HezuApplication.addActivityToApp(this);
		LogUtil.d("zzf", getClass().getSimpleName() + " onCreate mTag = "
				+ mTag + " taskId = " + getTaskId());
		mBusyIndicator = new BusyIndicator(this);
		// A single Toast built from the application context is reused; showToast replaces its
		// text, so rapid calls update one toast instead of stacking several.
		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		if (shouldMonitorNetworkState()) {
			// The random mTag key keeps two live instances of the same class from overwriting each
			// other's listener, and onDestroy removes exactly this entry.
			NetworkStateReceiver.addNetworkStateOnChangeListener(mTag, this);
		}

		if (shouldRegisterEventBus()) {
			EventBus.getDefault().register(this);
		}

		// The content view must exist before bindView can find views, and the keyboard listener is
		// attached only after the layout has been inflated.
		setContentView();
		bindView();
		initView();

		if (sholudMonitorSoftkeyboard()) {
			mSoftKeyboardListener = new SoftKeyboardListener();
			ViewGroup rootLayout = (ViewGroup) findViewById(android.R.id.content);
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
					mSoftKeyboardListener);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.d("zzf", getClass().getSimpleName() + " onStart mTag = " + mTag);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.d("zzf", getClass().getSimpleName()
				+ " onNewIntent mTag = " + mTag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mState = ACTIVITY_STATE_E.onResume;
		LogUtil.d("zzf", getClass().getSimpleName() + " onResume mTag = "
				+ mTag);
		// 前后台切换处理
		if (mApplication.getAppState().ordinal() >= APP_STATE_E.Background
				.ordinal()) {
			// Runs when the app state's ordinal is at least that of Background, meaning the app is
			// coming back to the front.
			LogUtil.d("zzf", "App Go Foreground app state = "
					+ mApplication.getAppState());
			onAppGoForeground();
			if (mApplication.getAppState() == APP_STATE_E.Destroyed) {
			}
			// Setting Foreground after the hook means later onResume calls skip this branch until
			// onStop marks the app as in the background again.
			mApplication.setAppState(APP_STATE_E.Foreground);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mState = ACTIVITY_STATE_E.onPause;
		LogUtil.d("zzf", getClass().getSimpleName() + " onPause mTag = " + mTag);
		dismissBusyIndicator();
		if (mToast != null) {
			mToast.cancel();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mState = ACTIVITY_STATE_E.onStop;
		LogUtil.d("zzf", getClass().getSimpleName() + " onStop mTag = " + mTag);

		// The app state changes only when isAppGoBackground reports that the whole app left the
		// screen, not when one activity is covered by another.
		if (HezuApplication.isAppGoBackground()) {
			mApplication.setAppState(APP_STATE_E.Background);
			LogUtil.d("zzf", "App Go Background");
			onAppGoBackground();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mState = ACTIVITY_STATE_E.onDestroy;
		if (mBusyIndicator != null) {
			mBusyIndicator.dismiss();
		}
		if (shouldMonitorNetworkState()) {
			NetworkStateReceiver.removeNetworkStateOnChangeListener(mTag);
		}
		if (shouldRegisterEventBus()) {
			// A failure while unregistering only prints a stack trace, so the rest of the teardown
			// still runs.
			try {
				EventBus.getDefault().unregister(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (sholudMonitorSoftkeyboard()) {
			ViewGroup rootLayout = (ViewGroup) findViewById(android.R.id.content);
			// Before API 16 only the older removeGlobalOnLayoutListener name exists, so the
			// removal call is chosen by SDK level.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
						mSoftKeyboardListener);
			} else {
				rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
						mSoftKeyboardListener);
			}
		}

		mApplication.removeActivityFromApp(this);
		LogUtil.d("zzf", getClass().getSimpleName() + " onDestroy mTag = "
				+ mTag);
		// When the last activity is removed, the app state becomes Destroyed.
		if (HezuApplication.getActivitiesNumInApp() == 0) {
			mApplication.setAppState(APP_STATE_E.Destroyed);
			LogUtil.d("zzf", "App onDestroy");

		}
	}

	public final String getTag() {
		return mTag;
	}

	public final ACTIVITY_STATE_E getCurrentState() {
		return mState;
	}

	public final void showToast(String text, int duration) {
		if (mToast != null) {
			mToast.setText(text);
			mToast.setDuration(duration);
			mToast.show();
		}
	}

	public final void showToast(int resId, int duration) {
		if (mToast != null) {
			mToast.setText(resId);
			mToast.setDuration(duration);
			mToast.show();
		}
	}

	public final void showBusyIndicator(String message, DialogInterface.OnCancelListener l) {
		mBusyIndicator.show(message, l);
	}

	public final void showBusyIndicator(int resId, DialogInterface.OnCancelListener l) {
		mBusyIndicator.show(resId, l);
	}

	public final void dismissBusyIndicator() {
		mBusyIndicator.dismiss();
	}

	public final boolean isUserLogin() {
		// A user counts as logged in when the stored last-login id differs from the
		// INVALID_USER_ID value.
		return SharedPreferencesUtil.getLastLoginUserId() != SharedPreferencesUtil.INVALID_USER_ID;
	}

	public final int getNetWorkState() {
		return HardwareUtil.checkNetworkState(getApplicationContext());
	}

	public final JobManager getDefaultJobManager() {
		return HezuApplication.getJobManager();
	}

	/**
	 * The key is the concrete subclass's simple name, so each activity class has one slot in the
	 * shared preferences file. A new write replaces the old value, and reading before any write
	 * returns an empty string.
	 */
	public boolean writeTagToSharedPreferences(String tag) {
		Context c = HezuApplication.getContext();
		SharedPreferences sp = c.getSharedPreferences(
				SharedPreferencesUtil.HEZU_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(getClass().getSimpleName(), tag);
		return spe.commit();
	}

	public String readTagFromSharedPreferences() {
		Context c = HezuApplication.getContext();
		SharedPreferences sp = c.getSharedPreferences(
				SharedPreferencesUtil.HEZU_PREF_NAME, Context.MODE_PRIVATE);
		return sp.getString(getClass().getSimpleName(), "");
	}

	/**
	 * Empty by default; it is called only for subclasses whose shouldMonitorNetworkState returns
	 * true.
	 */
	@Override
	public void onNetworkStateChange(int newState) {

	}

	/** 应用进入后台 */
	protected void onAppGoBackground() {

	}

	/** 应用进入前台 */
	protected void onAppGoForeground() {
		if (LoginLogic.shouldUpdateToken()) {
			long lastLoginUserId = SharedPreferencesUtil
					.getLastLoginUserId();
			// Looks up the last logged-in user, then queues an UpdateTokenJob in the background
			// with that user's token and a fresh UUID string.
			User lastLoginUser = UserDBUtil.queryUserById(lastLoginUserId);
			HezuApplication.getJobManager().addJobInBackground(
					new UpdateTokenJob(lastLoginUser.getToken(), UUID
							.randomUUID().toString()));
		}
	}

	/** 输入法面板弹出 */
	protected void onShowKeyboard(int softKeyboardHeight) {

	}

	/** 输入法面板收起 */
	protected void onHideKeyboard() {

	}
}
