// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI handle. The handle here counts
// WeChat as installed, accepts registration and requests, and keeps the last sent request in
// lastSentReq so that tests can read what was shared. Nothing is sent anywhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    /** The request of the last sendReq call, or null. */
    public static volatile BaseReq lastSentReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastSentReq = req;
                return true;
            }
        };
    }
}
