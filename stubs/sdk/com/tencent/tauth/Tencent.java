// Stand-in for the Tencent QQ SDK's Tencent: the QQ client handle. There is no QQ app here:
// shareToQQ accepts the request, keeps a copy of its parameters in lastShareParams (for tests to
// read what was shared) and reports onComplete with that copy.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    /** The parameters of the last shareToQQ call, or null. */
    public static volatile Bundle lastShareParams;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Bundle copy = new Bundle(params);
        lastShareParams = copy;
        if (listener != null)
            listener.onComplete(copy);
    }
}
