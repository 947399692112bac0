/*
 * Base for response callbacks. HttpRequest injects a main-looper Handler and a finish listener,
 * then calls execute with the response reader on a worker thread. Subclasses post their results
 * through getHandler() and must call finished() afterwards. onError by default shows a toast
 * chosen by exception type and debug mode.
 */
package cn.lornevan.geek.okhttp2.core;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.Reader;

/**
 * HttpCallback 响应回调
 * 
 */
public abstract class HttpCallback {

	private Handler handler;
	private OnFinishedListener listener;

	public void onStart() {
	}

	/**
	 * 请求出错时调用
	 * @param ex
	 */
	public void onError(RequestException ex) {
		defaultDealError(ex);
	}

	protected abstract void execute(Reader reader) throws Exception;

	public void onFinished() {
	}

	protected final void setOnFinishedListener(OnFinishedListener listener) {
		this.listener = listener;
	}

	/**
	 * Runs the listener HttpRequest installed, which calls onFinished and frees the request's key;
	 * does nothing if no listener was set.
	 */
	protected final void finished() {
		if (listener != null)
			listener.onFinished();
	}

	protected final Handler getHandler() {
		return handler;
	}

	protected final void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * The default hooks add no parameters and return an empty server, so a relative URL stays as
	 * given unless a subclass overrides them.
	 */
	protected void setDefaultGlobalParams(RequestParams params) {
	}

	protected String getApiServer() {
		return "";
	}

	protected Context getContext() {
		return HttpInit.getContext();
	}

	/**
	 * Network errors always toast; in debug any other error toasts its own message; in release an
	 * abort stays silent and any other error gets a generic toast.
	 */
	protected void defaultDealError(RequestException ex) {
		if (ex.getExType() == RequestException.EX_NETWORK) {
			Toast.makeText(getContext(), "网络无效", Toast.LENGTH_SHORT).show();
		} else {
			if (HttpInit.isDebug()) {
				Toast.makeText(getContext(), ex.getMessage(),
						Toast.LENGTH_LONG).show();
			} else {
				if (ex.getExType() != RequestException.EX_ABORT) {
					Toast.makeText(getContext(), "网络状态不佳",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
