/*
 * Registers each activity with ActivityManager from creation to destruction and marks it visible
 * from resume to pause, logging every step under the subclass's simple name.
 */
package cn.lornevan.geek.appui.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.lornevan.geek.lib.view.swipeback.SwipeBackActivity;

public class BackStackActivity extends SwipeBackActivity {
	private boolean isResumed;
	
	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		printAcitivyLife(this, "onCreate");
		ActivityManager.addActivity(this);
		super.onCreate(arg0);
	}
	
	@Override
	protected void onResume() {
		isResumed = true;
		printAcitivyLife(this, "onResume");
		ActivityManager.addVisiableActivity(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		isResumed = false;
		printAcitivyLife(this, "onPause");
		super.onPause();
		// Removal happens after super.onPause, so the activity still counts as visible while the
		// superclass pause runs.
		ActivityManager.removeVisiableActivity(this);
	}

	@Override
	protected void onDestroy() {
		printAcitivyLife(this, "onDestroy");
		super.onDestroy();
		ActivityManager.removeActivity(this);
	}

	/**
	 * Back presses that arrive while the activity is not resumed are dropped, since isResumed is
	 * cleared in onPause.
	 */
	@Override
	public void onBackPressed() {
		if (isResumed) {
			super.onBackPressed();
		}
	}
	
	private void printAcitivyLife(Activity activity, String methodName) {
		String tag = getClass().getSimpleName();
		Log.i(tag, methodName);
	}
}
