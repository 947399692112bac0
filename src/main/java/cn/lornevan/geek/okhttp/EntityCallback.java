/*
 * Turns a raw response body into a typed Response entity and hands it to onSuccess or onFailed on
 * the handler's thread. It also plugs the app's global parameters and API server into the generic
 * HttpCallback hooks. execute runs on the worker thread that HttpRequest submits: parse2Entity
 * gets the target type, parses the JSON and binds it with Gson. Each branch posts a Runnable that
 * calls the outcome method and then finished(), which lets HttpRequest drop this request from its
 * list of running requests.
 */
package cn.lornevan.geek.okhttp;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.lornevan.geek.appui.activity.LoginActivity;
import cn.lornevan.geek.appui.base.ActivityManager;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp2.core.HttpCallback;
import cn.lornevan.geek.okhttp2.core.HttpInit;
import cn.lornevan.geek.okhttp2.core.HttpUtil;
import cn.lornevan.geek.okhttp2.core.RequestParams;
import cn.lornevan.geek.util.UserUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 实体回调
 * 
 * @param <T>
 *            返回实体
 * @param <K>
 *            data实体
 */
public abstract class EntityCallback<T extends Response<K>, K> extends
		HttpCallback {

	private static final String TAG = "EntityCallback";

	@Override
	protected void setDefaultGlobalParams(RequestParams params) {
		RequestGlobalConfig.setDefaultGlobalParams(params);
	}

	@Override
	protected String getApiServer() {
		return RequestGlobalConfig.getApiServer();
	}

	@Override
	public final void execute(Reader reader) throws Exception {

		// Parsing happens on the worker thread; an exception thrown here reaches
		// HttpRequest.executeRequest, which reports it through onError instead.
		final T res = parse2Entity(reader);

		// Status 1 is the only success value; any other, e.g. 301, goes to onFailed.
		if (res.getStatus() == 1) {
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					onSuccess(res);
					// finished() must follow the outcome call, or the request string stays in
					// HttpRequest's list and later identical requests are dropped as repeats.
					finished();
				}
			});
		} else {
			getHandler().post(new Runnable() {

				@Override
				public void run() {
					onFailed(res);
					finished();
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private T parse2Entity(Reader reader) throws Exception {

		// The target type comes from HttpUtil.findType on this callback with the name onSuccess
		// and index 0; Gson binds to that type below.
		Type type = HttpUtil.findType(this, "onSuccess", 0);
		Log.i("", "type=" + type);
		JsonElement jsonElement = null;
		// In debug mode the whole body is read into a string so it can be logged before parsing;
		// otherwise the parser reads straight from the stream.
		if (HttpInit.isDebug()) {
			String result = HttpUtil.reader2String(reader);
			Log.i(TAG, "response---result:" + HttpUtil.format(result));
			jsonElement = new JsonParser().parse(result);
		} else {
			jsonElement = new JsonParser().parse(reader);
		}

		replaceData(jsonElement);

		return (T) new Gson().fromJson(jsonElement, type);

	}

	private boolean dataIsArray() {
		Class<?> clz = HttpUtil.findClass(this, "onSuccess");
		return clz.equals(List.class);
	}

	private void replaceData(JsonElement jsonElement) {
	}

	public abstract void onSuccess(T data);

	public void onFailed(Response res) {
		// Statuses 301, 302 and 303 log the user out; 301 then opens the login screen if an
		// activity is on top, 302 and 303 show a login-conflict notice, and any other status
		// toasts the server message or a fallback text.
		if (res.getStatus() == 301) {// 授权失败
			UserUtil.logout();
			Activity activity = ActivityManager.getTopActivity();
			if (activity != null) {
				LoginActivity.launch(activity);
			}
		} else if (res.getStatus() == 302 || res.getStatus() == 303) { // 多点登录
			UserUtil.logout();
			UserUtil.showLoginConflict("您的登录已失效,请重新登录");
		} else {
			if (!TextUtils.isEmpty(res.getMessage())) {
				Toast.makeText(getContext(), res.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getContext(), "未知错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
