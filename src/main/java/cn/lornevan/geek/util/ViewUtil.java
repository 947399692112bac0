/*
 * Converts dp to pixels with the context's display density.
 */
package cn.lornevan.geek.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ViewUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 1.75 is 17.5, plus 0.5
        // gives 18 rather than a truncated 17.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
