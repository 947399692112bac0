// Stand-in for RongCloud IMKit's RongContext: the kit's context, handed to input providers.
// getInstance() is never null; it carries the application context once RongIM.init has run.
package io.rong.imkit;

import android.content.Context;

public class RongContext {
    private static final RongContext sInstance = new RongContext();
    private Context context;

    public static RongContext getInstance() {
        return sInstance;
    }

    static void init(Context context) {
        sInstance.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
