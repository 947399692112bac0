/*
 * Shows short toasts on the main thread, posting through App's handler when called from other
 * threads. The Activity and Fragment overloads show nothing unless the page is on screen, judged
 * by ActivityManager's visible list or by the fragment's hidden and visible state. showInPage
 * silently drops any Page that is neither an Activity nor a Fragment.
 */
package cn.lornevan.geek.appui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.lornevan.geek.App;

public class ToastMaster {
	
	public static void show(Fragment fragment, String msg) {
		if (!fragment.isHidden() && fragment.isVisible()) {
			showToast(fragment.getActivity(), msg);
		}
	}
	
	public static void show(Activity activity, String msg) {
		if (ActivityManager.isVisiable(activity)) {
			showToast(activity, msg);
		}
	}
	
	public static void showInPage(Page page, String msg) {
		if (page instanceof Activity) {
			show((Activity) page, msg);
		} else if (page instanceof Fragment) {
			show((Fragment) page, msg);
		}
	}
	
	/**
	 * Unlike the other overloads, shows the toast with no visibility check.
	 */
	public static void show(Context context, String msg) {
		showToast(context, msg);
	}
	
	private static void showToast(final Context context, final String msg) {
		if (isUIThread()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	private static Handler getHandler() {
		return App.getHandler();
	}
	
	private static boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
}
