/*
 * Base screen that adds slide transitions, double-back-to-exit on the home screen, a loading
 * indicator, status bar tinting and cleanup of background work. LoadingMaster and StatusBarMaster
 * are built in onCreate after the superclass call, so showLoading, cancelLoading and
 * getStatusBarMaster need onCreate to have run. onDestroy cancels background tasks tagged with TAG
 * and RequestClient requests owned by this activity.
 */
package cn.lornevan.geek.appui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.lornevan.geek.App;
import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.view.LoadingView;
import cn.lornevan.geek.okhttp2.core.RequestClient;

import org.androidannotations.api.BackgroundExecutor;

public class BaseActivity extends BackStackActivity implements LoadingMaster.ILoadingPage {
	/**
	 * Static, so the two-second exit window is shared by every instance and carries over between
	 * activities.
	 */
	private static long mLastBackMils = 0l;
	private LoadingMaster mLoadingManager;
	private StatusBarMaster mStatusBarMaster;
	/**
	 * Set once the user confirms exit; it stops the slide-in transition for any later start.
	 */
	private boolean isQuite;

	protected final String TAG = this.getClass().getSimpleName().replace(".class", "");
	public Handler mBaseHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("", "current activity：" + this.getClass().getSimpleName());
		super.onCreate(savedInstanceState);
		mLoadingManager = new LoadingMaster(this, mBaseHandler);
		mStatusBarMaster = new StatusBarMaster(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BackgroundExecutor.cancelAll(TAG, true);
		RequestClient.cancel(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		if (transferInAnim() && !isQuite) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (transferOutAnim()) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		// On a home activity, a back press with no repeat is always consumed, whether or not it
		// triggers exit; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && isHomeActivity()) {
			if (doubleClick(this)) {// 在主界面才实现两次按返回退出程序
				isQuite = true;
				App.exitForeground();// 同时退出后台
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * Example: a press at 10000 ms shows the prompt and stores 10000. A press at 11500 ms comes
	 * 1500 ms later, under 2000, and returns true, while one at 12500 ms shows the prompt again
	 * and restarts the window.
	 */
	public static boolean doubleClick(Context ctx) {
		long now = System.currentTimeMillis();
		if (now - mLastBackMils < 2000) {
			return true;
		} else {
			Toast.makeText(ctx, "再点击一次退出", 1000).show();
			mLastBackMils = now;
		}
		return false;
	}

	/**
	 * Subclasses return true to enable the double-back exit.
	 */
	protected boolean isHomeActivity() {
		return false;
	}

	protected boolean transferInAnim() {
		return true;
	}

	protected boolean transferOutAnim() {
		return true;
	}

	@Override
	public void showLoading() {
		mLoadingManager.showLoading();
	}

	@Override
	public void cancelLoading() {
		mLoadingManager.cancelLoading();
	}
	
	public StatusBarMaster getStatusBarMaster() {
		return mStatusBarMaster;
	}
	
	@Override
	public LoadingView getLoadingView() {
		return (LoadingView) findViewById(R.id.loading);
	}
	
	public Fragment getFragmentById(int resId){
		return getSupportFragmentManager().findFragmentById(resId);
	}
}
