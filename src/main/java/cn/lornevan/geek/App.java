/*
 * Sets up the process-wide state when the app starts. onCreate keeps the Application in a static
 * field and prepares the local cache. It then initializes the RongCloud chat SDK and registers the
 * custom message type with its item provider. If a login is stored locally it reconnects chat, and
 * finally it posts for the shared parameter lists, which it stores in the cache. Static helpers
 * give a main-thread Handler and close every activity, optionally killing the process afterwards.
 */
package cn.lornevan.geek;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import cn.lornevan.geek.appui.base.ActivityManager;
import cn.lornevan.geek.bean.AllBean;
import cn.lornevan.geek.bean.response.Response;
import cn.lornevan.geek.okhttp.EntityCallback;
import cn.lornevan.geek.okhttp2.core.HttpMethod;
import cn.lornevan.geek.okhttp2.core.HttpRequest;
import cn.lornevan.geek.util.Cache;
import cn.lornevan.geek.util.UserUtil;
import cn.lornevan.geek.util.rongc.CustomizeMessage;
import cn.lornevan.geek.util.rongc.CustomizeMessageItemProvider;
import cn.lornevan.geek.util.rongc.RongCloudUtil;

import io.rong.imkit.RongIM;

/**
 * 应用入口: 初始化缓存、融云, 并加载公共参数列表
 */
public class App extends Application {

	private static App instance;
	private static Handler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The cache is prepared before requestAll runs, because its success callback writes into
		// the cache.
		Cache.initDataCache(this);
		RongCloudUtil.init(this);
		RongIM.init(this);
		RongIM.registerMessageType(CustomizeMessage.class);
		RongIM.registerMessageTemplate(new CustomizeMessageItemProvider());
		// 已登录(登录信息保存在本地)时重新连接融云
		if (UserUtil.isLogin()) {
			// The null callback means the result of the connection attempt is not observed here.
			RongIM.connect(UserUtil.getRongYunToken(), null);
		}
		requestAll();
	}

	public static App getInstance() {
		return instance;
	}

	/**
	 * 主线程Handler
	 */
	public static Handler getHandler() {
		// The handler is built lazily and rebuilt whenever it is missing or not bound to the main
		// looper, so callers always post to the UI thread.
		if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	/**
	 * 退出应用: 关闭所有界面并结束进程
	 */
	public static void exit() {
		ActivityManager.finishAllActivity();
		// Activities are finished first; killing the process then ends anything still running in
		// it.
		Process.killProcess(Process.myPid());
	}

	/**
	 * 关闭所有界面
	 */
	public static void exitForeground() {
		ActivityManager.finishAllActivity();
	}

	/**
	 * 公共参数列表(技术语言、城市、领域...)存入缓存 allbean.cache
	 */
	private void requestAll() {
		HttpRequest request = new HttpRequest();
		request.setUrl(Api.ALL).setMethod(HttpMethod.POST).setTag(this);
		request.execute(new EntityCallback<Response<AllBean>, AllBean>() {
			@Override
			public void onSuccess(Response<AllBean> res) {
				// A response without data leaves whatever lists were cached earlier in place.
				if (res.getData() != null) {
					Cache.put(Constant.CACHE_ALLBEAN, res.getData());
				}
			}
		});
	}
}
