/*
 * Manages the user's personal profile: a pending UserInfoBean kept in Cache under personal.cache,
 * a JPEG avatar file on external storage, and two POST requests through HttpRequest.
 * requestUserInfo fetches user/detail and passes the response to UserUtil.save.
 * saveOrModifyPersonal submits a cached bean to user/base_info_modify. On success that request
 * clears the cached bean and the avatar file and updates the stored MeResponse. It then toasts the
 * server message and finishes the page when it is an Activity.
 */
package cn.lornevan.geek.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.lornevan.geek.appui.base.Page;
import cn.lornevan.geek.appui.base.ToastMaster;
import cn.lornevan.geek.bean.UserInfoBean;
import cn.lornevan.geek.bean.response.MeResponse;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.okhttp2.core.OnSendProgressListener;
import cn.lornevan.geek.okhttp2.core.RequestException;
import cn.lornevan.geek.okhttp2.core.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonalUtil {
    /**
     * Cache key shared by savePersonal, getPersonal and clearnPersonal.
     */
    private static final String CACHE_KEY_PERSONAL = "personal.cache";
    /**
     * PHOTO_PATH is computed once, when the class loads, from the external storage root.
     */
    //存放到sdcard里的图片地址
    private static final String PHOTO_PATH = Environment.getExternalStorageDirectory() + "/geek_avatar.jpeg";

    /**
     * 如果本地有缓存数据，则对数据进行提交修改
     *
     * @param page
     */
    public static void saveOrModifyPersonal(Page page) {
        // When no bean is cached nothing is sent, so the page gets no loading state or toast.
        UserInfoBean userInfoBean = getPersonal();
        //如果之前已经缓存了数据，这时取出数据进行提交修改
        if (userInfoBean != null) {
            requestModifyPersonal(page, userInfoBean);
        }
    }

    public static void savePersonal(UserInfoBean userInfoBean) {
        // A null bean leaves any existing entry in place; clearnPersonal removes it.
        if (userInfoBean != null) {
            Cache.put(CACHE_KEY_PERSONAL, userInfoBean);
        }
    }

    public static UserInfoBean getPersonal() {
        return (UserInfoBean) Cache.getAsObject(CACHE_KEY_PERSONAL);
    }

    public static void clearnPersonal() {
        Cache.remove(CACHE_KEY_PERSONAL);
    }

    /**
     * 从后台请求用户数据，保存在本地
     */
    public static void requestUserInfo(final Page page) {
        // onStart shows no loading indicator, but onFinished still cancels loading on the page;
        // failure and error callbacks do nothing.
        HttpRequest httpRequest = new HttpRequest();
        httpRequest
                .setUrl("user/detail")
                .setMethod(HttpMethod.POST);
        httpRequest.execute(new EntityCallback<MeResponse, UserInfoBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(MeResponse res) {
                UserUtil.save(res);
            }

            @Override
            public void onFailed(Response response) {
            }

            @Override
            public void onError(RequestException e) {
            }

            @Override
            public void onFinished() {
                if (page != null) {
                    page.cancelLoading();
                }
            }
        });
    }

    /**
     * userInfoBean must be non-null, since its getters are read before the request is built.
     */
    public static void requestModifyPersonal(final Page page, UserInfoBean userInfoBean) {
        RequestParams params = new RequestParams();
        params.put("nick_name", userInfoBean.getNick_name());
        params.put("real_name", userInfoBean.getReal_name());
        params.put("qq", userInfoBean.getQq());
        params.put("city", userInfoBean.getCity());
        params.put("domain", userInfoBean.getDomain());
        params.put("motto", userInfoBean.getMotto());

        HttpRequest httpRequest = new HttpRequest();
        httpRequest.setListener(new OnSendProgressListener() {
            @Override
            public void onSendProgress(long sendSize, long totalSize) {

            }
        });
        httpRequest
                .setUrl("user/base_info_modify")
                .setMethod(HttpMethod.POST)
                .setParams(params);
        httpRequest.execute(new EntityCallback<MeResponse, UserInfoBean>() {
            @Override
            public void onStart() {
                if (page != null) {
                    page.showLoading();
                }
            }

            @Override
            public void onSuccess(MeResponse res) {
                //修改个人信息成功，清理掉本地的“personal.cache”，刷新用户个人信息
                clearnPersonal();
                // The avatar file is removed as well, so getPhotoPath points to no file until
                // savePhoto writes a new one.
                deletePhotoFile();

                // Patches the stored login response instead of fetching it again: has_profile
                // becomes 1 and the token from this response replaces the stored one. This is
                // skipped when no user response is stored.
                MeResponse loginRespone = UserUtil.getUserInfo();
                if (loginRespone != null) {
                    loginRespone.setHas_profile(1);//进行更新
                    loginRespone.setRongyun_token(res.getRongyun_token());
                    UserUtil.save(loginRespone);
                }

                ToastMaster.showInPage(page, res.getMessage());
                //修改信息成功，关闭修改页面
                if (page instanceof Activity) {
                    ((Activity) page).finish();
                }
            }

            @Override
            public void onFinished() {
                if (page != null) {
                    page.cancelLoading();
                }
            }
        });
    }

    public static String getPhotoPath() {
        return PHOTO_PATH;
    }

    /**
     * A missing file is not an error, and the result of delete is ignored.
     */
    private static void deletePhotoFile() {
        File file = new File(PHOTO_PATH);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Deletes any previous avatar first, so with a null bitmap or a failed write the old file is
     * gone and null is returned; on success the result is PHOTO_PATH. The JPEG is written at
     * quality 100, and try-with-resources closes the stream even when an exception is caught.
     */
    public static String savePhoto(Bitmap bitmap) {
        deletePhotoFile();
        String path = null;
        if (bitmap != null) {
            try (FileOutputStream fos = new FileOutputStream(PHOTO_PATH)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                path = PHOTO_PATH;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }
}
