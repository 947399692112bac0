/*
 * Gives the HTTP layer its Context from the App instance and its debug flag from Config, keeping
 * the core classes' access to app state in one place.
 */
package cn.lornevan.geek.okhttp2.core;

import android.content.Context;

import cn.lornevan.geek.App;
import cn.lornevan.geek.Config;

public class HttpInit {

    public static Context getContext() {
        return App.getInstance();
    }

    public static boolean isDebug() {
        return Config.isDebug();
    }

}
