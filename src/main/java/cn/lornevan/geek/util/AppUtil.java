/*
 * Reads the app's own versionName from PackageManager, using the application object from
 * App.getInstance().
 */
package cn.lornevan.geek.util;

import android.content.pm.PackageManager;

import cn.lornevan.geek.App;

public class AppUtil {

    /**
     * The installed versionName, or "" when the package cannot be read.
     */
    public static String getVersionName() {
        App app = App.getInstance();
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            // A manifest without versionName yields null, which is mapped to "" so callers never
            // see null.
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
