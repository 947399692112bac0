// Stand-in for RongCloud IMLib's MessageContent: the base of every message body. A body is
// Parcelable, encodes itself to bytes (encode()), and its class is rebuilt from those bytes through
// a public (byte[]) constructor; it may carry the sender's UserInfo.
package io.rong.imlib.model;

import android.net.Uri;
import android.os.Parcelable;

import org.json.JSONObject;

public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    protected MessageContent() {
    }

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Reads {"id", "name", "portrait"}; missing keys give null fields. Null input or no id gives
     * null.
     */
    public UserInfo parseJsonToUserInfo(JSONObject json) {
        if (json == null || !json.has("id"))
            return null;
        String portrait = json.optString("portrait", null);
        return new UserInfo(json.optString("id"), json.optString("name", null),
                portrait == null ? null : Uri.parse(portrait));
    }
}
