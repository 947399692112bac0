/*
 * Posts to the auto/update endpoint with the activity as the request tag and, on success, takes
 * the UpdateInfoBean out of the response.
 */
package cn.lornevan.geek.util;

import android.app.Activity;

import cn.lornevan.geek.bean.UpdateInfoBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;

public class UpdateMaster {

    /**
     * In the shown code, this is used only as the tag of the update request.
     */
    private Activity activity;

    public UpdateMaster(Activity activity) {
        super();
        this.activity = activity;
    }

    public void checkUpdate() {
        HttpRequest httpRequest = new HttpRequest();
        // The setters are chained, so the method, relative URL and tag are all set in one
        // statement.
        httpRequest.setMethod(HttpMethod.POST).setUrl("auto/update").setTag(activity);
        httpRequest.execute(new EntityCallback<Response<UpdateInfoBean>, UpdateInfoBean>() {
            @Override
            public void onSuccess(Response<UpdateInfoBean> res) {
                UpdateInfoBean updateBean = res.getData();
            }
        });
    }

    private void showUpdateDialog() {

    }

}
