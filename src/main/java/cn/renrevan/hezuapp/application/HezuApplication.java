/*
 * Sets up per-process state and keeps a static registry of live activities keyed by tag. onCreate
 * stores the application context and initializes the map SDK only in three accepted processes, so
 * getContext works only there. Activities join through addActivityToApp and leave through
 * removeActivityFromApp. The background and foreground checks, finishAllActivitiesInApp and
 * destroyApp all walk that same map in registration order. Storage, image loader, job manager and
 * service binding are separate public steps left to callers, and initImageLoader reads the cache
 * path that initStorage saves.
 */
package cn.renrevan.hezuapp.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.service.HezuWorkerService;
import cn.renrevan.hezuapp.storage.HezuStorageHelper;
import cn.renrevan.hezuapp.ui.activity.HezuBaseActivity;
import cn.renrevan.hezuapp.utilities.HardwareUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import cn.renrevan.hezuapp.utilities.SharedPreferencesUtil;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class HezuApplication extends Application{
	/**
	 * Set in onCreate only in the accepted processes and stays null elsewhere.
	 */
	private static AtomicReference<Context> mCtxRef;
	/**
	 * Created lazily on the first getUIHandler call and bound to the main looper, so posted tasks
	 * run on the UI thread whatever thread posts them.
	 */
	private static Handler mUIHandler;
	/**
	 * A second activity with the same tag replaces the stored value, and as a LinkedHashMap the
	 * entry keeps its original position. Weak references let finished activities be collected even
	 * if they are never removed.
	 */
	private static Map<String, WeakReference<HezuBaseActivity>> mActivitiesMap = new LinkedHashMap<String, WeakReference<HezuBaseActivity>>();
	/**
	 * Written only by onCreate and setAppState.
	 */
	private APP_STATE_E mState;
	private static JobManager mJobManager;
	/**
	 * Null until the service connects and again after it disconnects.
	 */
	private HezuWorkerService mWorkerService;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.d("zzf","onServiceConnected");
			// The cast expects the local binder of HezuWorkerService, as bound by doBindService.
			mWorkerService = ((HezuWorkerService.LocalBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LogUtil.d("zzf", "onServiceDisconnected");
			mWorkerService = null;
		}
	};
	/**
	 * Lets doUnbindService unbind only after a bind, since unbinding a connection that is not
	 * bound throws.
	 */
	private boolean mIsBound;

	@Override
	public void onCreate() {
		super.onCreate();

		final String processName = HardwareUtil.getCurProcessName(getApplicationContext());
		LogUtil.d("zzf","HezuApplication onCreate ProcessName = "+processName+" getPackageName = "+getPackageName());

		//主进程初始化
		if(processName.equals(getPackageName())||//主进程
				processName.equals("io.rong.push")||//融云进程
				processName.equals("cn.renrevan.hezuapp:xg_service_v2")){//信鸽进程
            // Application.onCreate runs in every process the app starts, so state, context and SDK
            // setup happen only in the main process and the two named service processes.
            mState = APP_STATE_E.Foreground;
            mCtxRef = new AtomicReference<>(getApplicationContext());
			SDKInitializer.initialize(getApplicationContext());
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
        LogUtil.d("zzf","HezuApplication onLowMemory");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
        LogUtil.d("zzf","HezuApplication onTerminate");
	}

	public static Context getContext(){
		// Throws NullPointerException in a process whose onCreate skipped setup.
		return mCtxRef.get();
	}

	public static Handler getUIHandler(){
		if(mUIHandler==null){
			mUIHandler = new Handler(Looper.getMainLooper());
		}
		return mUIHandler;
	}

	public static void addActivityToApp(HezuBaseActivity activity) {
		// Null, finishing or destroyed activities are not registered.
		if(mActivitiesMap!=null && isActivityValid(activity)){
            mActivitiesMap.put(activity.getTag(),new WeakReference<HezuBaseActivity>(activity));
		}
	}

	public void removeActivityFromApp(HezuBaseActivity activity){
		if(mActivitiesMap!=null && activity!=null){
			// Removes by tag, so it also drops another activity registered under the same tag.
			mActivitiesMap.remove(activity.getTag());
		}
	}

	public static Map<String, WeakReference<HezuBaseActivity>> getActivitiesInApp() {
		// Returns the live map itself, so changes made by the caller change the registry.
		return mActivitiesMap;
	}

	public static int getActivitiesNumInApp(){
		return mActivitiesMap==null?0:mActivitiesMap.size();
	}

	public void setAppState(APP_STATE_E state){
		mState = state;
	}

	public APP_STATE_E getAppState(){
		return mState;
	}

	public static void finishAllActivitiesInApp(){
		// Only calls finish: entries stay in the map until removeActivityFromApp runs, and cleared
		// references are skipped.
		if(mActivitiesMap!=null && !mActivitiesMap.isEmpty()){
			Iterator<Map.Entry<String, WeakReference<HezuBaseActivity>>> iterator = mActivitiesMap.entrySet().iterator();
			while (iterator.hasNext()){
				Map.Entry<String, WeakReference<HezuBaseActivity>> entry = iterator.next();
				WeakReference<HezuBaseActivity> activityWeakReference = entry.getValue();
				if(activityWeakReference!=null && isActivityValid(activityWeakReference.get())){
					LogUtil.d("zzf", " finishAllActivitiesInApp tag = " + activityWeakReference.get().getTag() + " name = " + activityWeakReference.get().getClass().getSimpleName());
					activityWeakReference.get().finish();
				}
			}
		}
	}

	public String getActivityTag(Class<?> classType){
		// Depends on getContext, so onCreate must have stored the context; a class with no stored
		// tag gets the empty default.
		final SharedPreferences sp = HezuApplication.getContext().getSharedPreferences(SharedPreferencesUtil.HEZU_PREF_NAME, MODE_PRIVATE);
		return sp.getString(classType.getSimpleName(), "");
	}

	@Deprecated
	private static boolean isActivityValid(HezuBaseActivity activity){
		// isDestroyed is checked only above API 17; at API 17 and below only isFinishing decides.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 ){
			return activity!=null && !activity.isDestroyed() && !activity.isFinishing();
		}else{
			return activity!=null && !activity.isFinishing();
		}
	}

	public static boolean isAppGoBackground(){
		// Starts true, so an empty registry, or one holding only cleared references, counts as
		// background. The first live activity whose state ordinal is lower than onStop's makes it
		// false.
		boolean isAppGoBackground = true;
		if(mActivitiesMap!=null && !mActivitiesMap.isEmpty()){
			Iterator<Map.Entry<String, WeakReference<HezuBaseActivity>>> iterator = mActivitiesMap.entrySet().iterator();
			while (iterator.hasNext()){
				Map.Entry<String, WeakReference<HezuBaseActivity>> entry = iterator.next();
				WeakReference<HezuBaseActivity> weakReference = entry.getValue();
				HezuBaseActivity activity = weakReference.get();
				if(activity!=null && activity.getCurrentState().ordinal() < HezuBaseActivity.ACTIVITY_STATE_E.onStop.ordinal()){
					isAppGoBackground = false;
					break;
				}
			}
		}

        return isAppGoBackground;
    }

	public static boolean isAppGoForeground(){
		// Starts false, so an empty registry counts as not foreground. The first live activity
		// whose state ordinal is lower than onPause's makes it true.
		boolean isAppGoForeground = false;
		if(mActivitiesMap!=null && !mActivitiesMap.isEmpty()){
			Iterator<Map.Entry<String, WeakReference<HezuBaseActivity>>> iterator = mActivitiesMap.entrySet().iterator();
			while (iterator.hasNext()){
				Map.Entry<String, WeakReference<HezuBaseActivity>> entry = iterator.next();
				WeakReference<HezuBaseActivity> weakReference = entry.getValue();
				HezuBaseActivity activity = weakReference.get();
				if(activity!=null && activity.getCurrentState().ordinal() < HezuBaseActivity.ACTIVITY_STATE_E.onPause.ordinal()){
					isAppGoForeground = true;
					break;
				}
			}
		}

		return isAppGoForeground;
	}

	public static void destroyApp(){
		// Called by CrashHandler before the process is killed; it only finishes activities and
		// leaves the map and the service binding as they are.
		finishAllActivitiesInApp();
	}

	public static void showAllActivitiesInApp(){
		LogUtil.d("zzf","showAllActivitiesInApp");
		if(mActivitiesMap!=null && !mActivitiesMap.isEmpty()){
			Iterator<Map.Entry<String, WeakReference<HezuBaseActivity>>> iterator = mActivitiesMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, WeakReference<HezuBaseActivity>> entry = iterator.next();
				WeakReference<HezuBaseActivity> activityWeakReference = entry.getValue();
				HezuBaseActivity activity = activityWeakReference.get();
				if(activity!=null){
					LogUtil.d("zzf",activity.getClass().getSimpleName()+" state = "+activity.getCurrentState());
				}
			}
		}else{
			LogUtil.d("zzf","Empty");
		}
	}

	public static JobManager getJobManager(){
		// Null until configureJobManager has run.
		return mJobManager;
	}

	public void doBindService(){
		// Establish a connection with the service; onServiceConnected gets called once it is bound
		if(mServiceConnection!=null){
			// BIND_AUTO_CREATE starts the service when needed; mIsBound is set without checking
			// what bindService returns.
			bindService(new Intent(this, HezuWorkerService.class),mServiceConnection,Context.BIND_AUTO_CREATE);
			mIsBound = true;
		}
	}

	public void doUnbindService(){
		LogUtil.d("zzf","doUnbindService mIsBound = "+mIsBound+" mServiceConnection = "+mServiceConnection+" mWorkerService = "+mWorkerService);
		if (mIsBound && mServiceConnection != null){
			unbindService(mServiceConnection);
			mIsBound = false;
		}
	}

	public void configureJobManager(){
		// Job queue logs go through LogUtil under the JOBS tag, and debug output follows
		// LogUtil.isDebug. Consumer threads range from 1 to 3, and another consumer is added when
		// queued jobs per consumer exceed 3. Idle consumers are kept alive for 120 seconds.
		Configuration configuration = new Configuration.Builder(this)
				.customLogger(new CustomLogger() {
					private static final String TAG = "JOBS";
					@Override
					public boolean isDebugEnabled() {
						return LogUtil.isDebug();
					}

					@Override
					public void d(String text, Object... args) {
						LogUtil.d(TAG,String.format(text,args));
					}

					@Override
					public void e(Throwable t, String text, Object... args) {
						LogUtil.e(TAG,String.format(text,args),t);
					}

					@Override
					public void e(String text, Object... args) {
						LogUtil.e(TAG,String.format(text,args));
					}
				})
				.minConsumerCount(1)
				.maxConsumerCount(3)
				.loadFactor(3)
				.consumerKeepAlive(120)
				.build();
		mJobManager = new JobManager(this, configuration);
	}

	public static DisplayImageOptions getDefaultDisplayImageOptions(){
		// Builds a new options object on each call; images are cached in memory and on disk, with
		// empty_photo shown while loading.
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.empty_photo)
				.build();
	}

	public void initStorage(){
		final String rootPath = HezuStorageHelper.initStorage();
		// A null root path is treated as unmounted storage: the app shows a toast and kills
		// itself.
		if(rootPath==null){
			Toast.makeText(this, "SDCARD NOT MOUNTED !", Toast.LENGTH_SHORT).show();
			HardwareUtil.killApp(false);
		}else {
			SharedPreferencesUtil.setAppRootDirPath(rootPath);
			final String imageCacheDir = HezuStorageHelper.initImagesCacheDir(rootPath);
			// The cache path is stored only when a non-null directory path comes back.
			if(imageCacheDir!=null){
				SharedPreferencesUtil.setImagesCacheDirPath(imageCacheDir);
			}
		}
	}

	public void initImageLoader(final Context context){
		// Reads the path that initStorage saves, so initStorage should run before this.
		final String cacheDir = SharedPreferencesUtil.getImagesCacheDirPath();
		final ImageLoaderConfiguration config;
		// Both branches set the same 640x640 size limits, one in-memory size per image, an
		// unlimited disk cache and LIFO order, so the newest requests load first. Only debug
		// logging adds writeDebugLogs.
		if(LogUtil.isDebug()){
			config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(3)
					.memoryCacheExtraOptions(640,640)
					.diskCacheExtraOptions(640,640,null)
					.denyCacheImageMultipleSizesInMemory()
					.diskCache(new UnlimitedDiscCache(new File(cacheDir)))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.writeDebugLogs()
					.build();
		}else {
			config = new ImageLoaderConfiguration.Builder(context)
					.threadPriority(3)
					.memoryCacheExtraOptions(640,640)
					.diskCacheExtraOptions(640,640,null)
					.denyCacheImageMultipleSizesInMemory()
					.diskCache(new UnlimitedDiscCache(new File(cacheDir)))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
		}
		ImageLoader.getInstance().init(config);
	}

	/**
	 * onCreate sets Foreground; the other values come only through setAppState.
	 */
	public static enum APP_STATE_E{
		Foreground,
		Background,
		Destroyed
	}
}
