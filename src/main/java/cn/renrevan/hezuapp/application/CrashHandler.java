/*
 * Replaces the process-wide default uncaught exception handler and keeps the previous one. On a
 * crash it logs the exception to the log and to a file, then shows a centered toast with the app
 * icon. It waits three seconds, finishes the registered activities and kills the app. init must
 * run first.
 */
package cn.renrevan.hezuapp.application;

import android.app.Application;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.utilities.HardwareUtil;
import cn.renrevan.hezuapp.utilities.LogUtil;
import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler INSTANCE = new CrashHandler();
	private Application mApplication;
	private UncaughtExceptionHandler mDefaultHandler;
	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Application app) {
		mApplication = app;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so every real crash takes the
		// else branch. A null throwable with no previous handler ends there too.
		if (!handleException(ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The pause gives the toast thread time to show before the process is killed.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e(CrashHandler.class.getSimpleName(), "error : ", e);
			}
			if(mApplication!=null){
				HezuApplication.destroyApp();
			}
			HardwareUtil.killApp(false);
		}
	}

	private boolean handleException(Throwable ex) {
		if (ex == null){
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				// The crashed thread may be the main thread, whose looper no longer runs, so this
				// new thread prepares its own Looper for the Toast and loops to display it.
				Looper.prepare();
				// Without a context the thread returns before looping and no toast appears.
				if(mApplication==null||mApplication.getApplicationContext()==null){
					return;
				}
				Toast toast = Toast.makeText(mApplication.getApplicationContext(),String.format("Orz很抱歉,\"%s\"崩溃了,即将退出.",mApplication.getApplicationContext().getString(R.string.app_name)), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				// The icon is inserted at index 0, above the message, which requires the toast's
				// view to be a LinearLayout. A text toast of newer systems has no view and shows
				// without the icon.
				LinearLayout view = (LinearLayout) toast.getView();
				ImageView imageView = new ImageView(mApplication.getApplicationContext());
				imageView.setImageResource(R.drawable.ic_launcher);
				if (view != null) {
					view.addView(imageView,0);
				}
				toast.show();
				Looper.loop();
			}
		}.start();
		LogUtil.w("zzf","uncaughtException : "+LogUtil.exception2String(ex));
		LogUtil.exception2File(ex,"uncaughtException",true);
		return true;
	}

}
