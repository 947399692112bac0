package cn.lornevan.geek.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import cn.lornevan.geek.App;

/**
 * Screen size conversions, using the application's resources.
 */
public class DM {

    private static DisplayMetrics getDisplayMetrics() {
        return App.getInstance().getResources().getDisplayMetrics();
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    /**
     * The framework's status_bar_height in pixels, or 0 when the system defines none.
     */
    public static int getStatusBarHeight() {
        Resources res = App.getInstance().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getWidthPixels() {
        return getDisplayMetrics().widthPixels;
    }
}
