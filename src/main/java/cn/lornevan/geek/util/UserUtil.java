/*
 * Keeps the logged-in user's MeResponse in a memory cache backed by a persistent Cache, and reads
 * try memory first. Saving and login merge the incoming response field by field into the stored
 * record, write the result to both stores and post UserInfoUpdateSuccessEvent. Logout removes the
 * record from both stores. Each getter reads the record again and returns null or false when there
 * is none. Login state is just a non-empty token.
 */
package cn.lornevan.geek.util;

import android.text.TextUtils;

import cn.lornevan.geek.appui.base.ActivityManager;
import cn.lornevan.geek.bean.response.MeResponse;
import cn.lornevan.geek.event.UserInfoUpdateSuccessEvent;

import de.greenrobot.event.EventBus;

public class UserUtil {
    public static final String MEMORY_CACHE_KEY_USER = "user.memoryCache";
    public static final String CACHE_KEY_USER = "user.cache";

    public static MeResponse getUserInfo() {
        // The memory copy wins. The persistent Cache is read only when memory returns null.
        MeResponse response = (MeResponse) MemoryCacheMannage.getInstance().get(MEMORY_CACHE_KEY_USER);
        if (response == null)
            response = (MeResponse) Cache.getAsObject(CACHE_KEY_USER);
        return response;
    }

    public static void save(MeResponse response) {
        if (response == null)
            return;
        copy(response, false);
    }

    /**
     * Merges item into the stored record. A value of -1 in a flag field, or an empty string in a
     * text field, means "not sent" and keeps the old value; a non-null data replaces the old one.
     * With login true, the token is copied even when it is empty, so a login response with no
     * token clears the stored token. If no record exists yet, item itself is stored as it is.
     */
    private static void copy(MeResponse item, boolean login) {
        MeResponse temp = getUserInfo();
        if (temp != null) {
            if (item.getHas_demand() != -1)
                temp.setHas_demand(item.getHas_demand());
            if (item.getHas_profile() != -1)
                temp.setHas_profile(item.getHas_profile());
            if (item.getIs_geek() != -1)
                temp.setIs_geek(item.getIs_geek());
            if (!TextUtils.isEmpty(item.getHas_user_profile()))
                temp.setHas_user_profile(item.getHas_user_profile());
            if (!TextUtils.isEmpty(item.getMobile()))
                temp.setMobile(item.getMobile());
            if (!TextUtils.isEmpty(item.getRongyun_token()))
                temp.setRongyun_token(item.getRongyun_token());
            if (!TextUtils.isEmpty(item.getUser_id()))
                temp.setUser_id(item.getUser_id());
            if (!TextUtils.isEmpty(item.getUser_token()) || login)
                temp.setUser_token(item.getUser_token());
            if (item.getData() != null)
                temp.setData(item.getData());
            // Both stores are written again with the merged record, so the memory and persistent
            // copies stay the same.
            MemoryCacheMannage.getInstance().put(MEMORY_CACHE_KEY_USER, temp);
            Cache.put(CACHE_KEY_USER, temp);
        } else {
            MemoryCacheMannage.getInstance().put(MEMORY_CACHE_KEY_USER, item);
            Cache.put(CACHE_KEY_USER, item);
        }
        // The event is posted after every merge or first store, even when no field changed.
        EventBus.getDefault().post(new UserInfoUpdateSuccessEvent());
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public static String getToken() {
        MeResponse response = getUserInfo();
        return response != null ? response.getUser_token() : null;
    }

    public static String getMobile() {
        MeResponse response = getUserInfo();
        return response != null ? response.getMobile() : null;
    }

    public static String getRongYunToken() {
        MeResponse response = getUserInfo();
        return response != null ? response.getRongyun_token() : null;
    }

    public static String getUserId() {
        MeResponse response = getUserInfo();
        return response != null ? response.getUser_id() : null;
    }

    public static boolean hasProfile() {
        MeResponse response = getUserInfo();
        // The flag fields are compared with 1, so 0, -1 or any other value counts as false.
        return response != null && response.getHas_profile() == 1;
    }

    public static boolean hasDemaind() {
        MeResponse response = getUserInfo();
        return response != null && response.getHas_demand() == 1;
    }

    public static boolean isGeek() {
        MeResponse response = getUserInfo();
        return response != null && response.getIs_geek() == 1;
    }

    public static void login(MeResponse response) {
        copy(response, true);
    }

    public static void logout() {
        MemoryCacheMannage.getInstance().remove(MEMORY_CACHE_KEY_USER);
        Cache.remove(CACHE_KEY_USER);
    }

    public static void showLoginConflict(String msg) {
        GDialog dialog = GDialog.getSingleBtnDialog(ActivityManager.getTopActivity(), new GDialog.OnClickSingleBtnListener() {
            @Override
            public void onClickSingleBtn(GDialog dialog) {
                dialog.dismiss();
            }
        }, msg, "好，我知道了");
        dialog.show();
    }
}
