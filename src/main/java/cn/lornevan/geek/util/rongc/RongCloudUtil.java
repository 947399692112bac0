/*
 * Gives RongCloud the display names and portraits of users and groups, using three static stores:
 * the RongIM cache, in-memory lists and a DBServer database. init must run first, because dbServer
 * stays null until then. A lookup searches the in-memory list. On a miss it starts a request to
 * user/get_img_name and returns a placeholder, and when the reply carries data the entry is pushed
 * to RongIM, added to the list and written to the database. logout ends the RongIM session and
 * clears the database and both lists.
 */
package cn.lornevan.geek.util.rongc;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.lornevan.geek.bean.GeekGroupRcBean;
import cn.lornevan.geek.bean.GeekUserRcBean;
import cn.lornevan.geek.bean.NickHeadBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.rongc.db.DBServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RongCloudUtil {
    private static DBServer dbServer = null;
    /**
     * These lists grow only through refresh calls with isSave true. Rows replayed by getDBdata
     * reach the RongIM cache but not these lists.
     */
    private static ArrayList<UserInfo> userInfoList = new ArrayList<>();
    private static List<Group> grouplist = new ArrayList<>();

    /**
     * Later calls keep the first DBServer, so the context from the first call is the one used.
     */
    public static void init(Context context) {
        if (dbServer == null)
            dbServer = new DBServer(context);
    }

    public static DBServer getDbServer() {
        return dbServer;
    }

    /**
     * Rows are replayed with isSave false, so nothing is written back to the database or added to
     * the lists. Null rows are skipped.
     */
    public static void getDBdata() {
        List<GeekUserRcBean> userList = dbServer.queryUserAll();
        if (userList != null && userList.size() > 0) {
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i) != null) {
                    refreshUserInfo(userList.get(i).getId(), userList.get(i).getName(), userList.get(i).getUrl(), false);
                }
            }
        }

        List<GeekGroupRcBean> groupList = dbServer.queryGroupAll();
        if (groupList != null && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i) != null) {
                    refreshGroupInfo(groupList.get(i).getId(), groupList.get(i).getName(), groupList.get(i).getUrl(),
                            false);
                }

            }
        }

    }

    public static void setUserInfoProvider() {
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

            @Override
            public UserInfo getUserInfo(String userId) {
                return findUserById(userId);
            }
        }, true);
    }

    public static void setGroupInfoProvider() {
        RongIM.setGroupInfoProvider(new RongIM.GroupInfoProvider() {

            @Override
            public Group getGroupInfo(String groupId) {
                return findGroupById(groupId);
            }
        }, true);
    }

    /**
     * A linear search by id; if ids repeat, the entry added first wins. Every miss starts a new
     * request, and the caller gets a group with a fixed placeholder name and an empty portrait Uri
     * until a reply is saved.
     */
    private static Group findGroupById(String groupId) {
        for (int i = 0; i < grouplist.size(); i++) {
            if (groupId.equals(grouplist.get(i).getId())) {
                return grouplist.get(i);
            }
        }
        requestGroupInfo(groupId);
        return new Group(groupId, "兼职项目", Uri.parse(""));
    }

    /**
     * Works like findGroupById, but on a miss the placeholder user is named "name".
     */
    private static UserInfo findUserById(String userId) {
        for (int i = 0; i < userInfoList.size(); i++) {
            if (userId.equals(userInfoList.get(i).getUserId())) {
                return userInfoList.get(i);
            }
        }
        requestUserInfo(userId);
        return new UserInfo(userId, "name", Uri.parse(""));
    }

    /**
     * An empty name falls back to "name", and an empty portrait falls back to an empty Uri string.
     * For example, ("7", "", null) gives Group "7", "name", Uri "". RongIM is refreshed on every
     * call, but the list and the database are updated only when isSave is true.
     */
    private static void refreshGroupInfo(String groupId, String name, String portraitUri, boolean isSave) {
        String groupName = TextUtils.isEmpty(name) ? "name" : name;
        String groupPortraitUri = TextUtils.isEmpty(portraitUri) ? "" : portraitUri;
        Group group = new Group(groupId, groupName, Uri.parse(groupPortraitUri));
        RongIM.getInstance().refreshGroupInfoCache(group);
        if (isSave) {
            grouplist.add(group);
            GeekGroupRcBean tGroupInfo = new GeekGroupRcBean(groupId, groupName, groupPortraitUri);
            dbServer.addGroup(tGroupInfo);
        }
    }

    public static void refreshUserInfo(String userId, String userName, String userPortraitUri, boolean isSave) {
        String name = TextUtils.isEmpty(userName) ? "name" : userName;
        String portraitUri = TextUtils.isEmpty(userPortraitUri) ? "" : userPortraitUri;
        UserInfo userInfo = new UserInfo(userId, name, Uri.parse(portraitUri));
        RongIM.getInstance().refreshUserInfoCache(userInfo);
        if (isSave) {
            userInfoList.add(userInfo);
            GeekUserRcBean tUserInfo = new GeekUserRcBean(userId, name, portraitUri);
            dbServer.addUser(tUserInfo);
        }
    }

    public static void logout() {
        RongIM.getInstance().logout();
        dbServer.clearGroupAll();
        dbServer.clearUserAll();
        userInfoList.clear();
        grouplist.clear();
    }

    private static void requestGroupInfo(final String group_id) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("user/get_img_name").setMethod(HttpMethod.POST).setTag("requestGroupInfo");
        // Both requests use the same endpoint. The group id is sent as bespeak_id and the user id
        // as other_user_id, and both replies are read as NickHeadBean.
        httpRequest.addParams("bespeak_id", group_id);
        httpRequest.execute(new EntityCallback<Response<NickHeadBean>, NickHeadBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response<NickHeadBean> res) {
                // A reply with no data leaves only the placeholder, so the next lookup of this id
                // sends the request again.
                if (res.getData() != null)
                    refreshGroupInfo(group_id, res.getData().getNick_name(), res.getData().getAvatar(), true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private static void requestUserInfo(final String user_id) {
        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setUrl("user/get_img_name").setMethod(HttpMethod.POST).setTag("requestUserInfo");
        httpRequest.addParams("other_user_id", user_id);
        httpRequest.execute(new EntityCallback<Response<NickHeadBean>, NickHeadBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Response<NickHeadBean> res) {
                if (res.getData() != null)
                    refreshUserInfo(user_id, res.getData().getNick_name(), res.getData().getAvatar(), true);
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
