/*
 * On KitKat and later, makes the activity's status bar translucent and paints a tint behind it. On
 * earlier versions no tint manager exists, and every method does nothing beyond returning false.
 */
package cn.lornevan.geek.appui.base;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import cn.lornevan.geek.util.SystemBarTintManager;

public class StatusBarMaster {
	
	private Activity activity;
	private SystemBarTintManager mTintManager;
	
	public StatusBarMaster (Activity activity) {
		this.activity = activity;
		setStatusbarTranslucent();
	}
	
	private void setStatusbarTranslucent() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = activity.getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;// statusbarView
			winParams.flags |= bits;
			win.setAttributes(winParams);

			mTintManager = new SystemBarTintManager(activity);
			mTintManager.setStatusBarTintEnabled(true);
			mTintManager.setNavigationBarTintEnabled(false);
			setStatusBarDarkMode(false);
		}
	}
	
	/**
	 * Alpha is scaled by a quarter, so 1.0 gives a tint alpha of 0.25 and 0 hides it; the tint
	 * colour is always the same fixed value.
	 */
	public void changeStatusBarColorWithAlpha(float alpha) {
		if (mTintManager != null) {
			mTintManager.setStatusBarAlpha(alpha * 0.25f);
			mTintManager.setStatusBarTintColor(0xff4864cd);
		}
	}
	
	public void changeStatusBarColor(int color) {
		if (mTintManager != null) {
			mTintManager.setStatusBarTintColor(color);
		}
	}
	
    /**
     * 设置状态栏黑色字体图标，返回是否设置成功
     */
    public boolean setStatusBarDarkMode(boolean dark) {
    	// If dark icons were applied, the tint is made fully transparent; otherwise it gets alpha
    	// 0.25 through the scaling above.
    	boolean result = false;
    	if (mTintManager != null) {
    		result = mTintManager.setStatusBarDarkMode(dark, activity);
    	}
    	changeStatusBarColorWithAlpha(result ? 0 : 1.0f);
    	return result;
    }
}
