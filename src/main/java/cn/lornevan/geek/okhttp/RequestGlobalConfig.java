/*
 * Supplies the app-wide request parameters and base API address that EntityCallback passes into
 * HttpRequest. setDefaultGlobalParams adds the charset, version fields, the login identity when
 * present and a freshly built Sign on each call, so each request gets its own random/signature
 * pair.
 */
package cn.lornevan.geek.okhttp;

import cn.lornevan.geek.Api;
import cn.lornevan.geek.Config;
import cn.lornevan.geek.bean.response.MeResponse;
import cn.lornevan.geek.okhttp2.core.RequestParams;
import cn.lornevan.geek.util.AppUtil;
import cn.lornevan.geek.util.UserUtil;

/**
 * Global request parameters and API server address.
 */
public class RequestGlobalConfig {

    /**
     * Holds "0" until setVersion is called; whatever was set last is sent as the version
     * parameter.
     */
    private static String version = "0";

    public static void setVersion(String version) {
        RequestGlobalConfig.version = version;
    }

    protected static void setDefaultGlobalParams(RequestParams params) {
        params.setAcceptCharSet("UTF-8");

        params.put("version", version);
        params.put("appversion", AppUtil.getVersionName());
        params.put("apptype", "android");

        MeResponse loginInfo = UserUtil.getUserInfo();
        // Requests made while logged out carry no user_token or user_id fields at all.
        if (loginInfo != null) {
            params.put("user_token", loginInfo.getUser_token());
            params.put("user_id", loginInfo.getUser_id());
        }

        Sign sign = new Sign();
        params.put("sign", sign.getSign());
        params.put("random_str", sign.getRandom());
    }

    protected static String getApiServer() {
        return Api.PROTOCOL + Config.getHost() + Api.PREFIX;
    }
}
