/*
 * Builds and dispatches one HTTP call. Fluent setters fill in method, URL, params, progress
 * listener and tag. execute then resolves the URL, adds global parameters, fills path placeholders
 * and submits the work to a shared pool of three threads. The request's toString is kept in a
 * static list while the call runs, so an identical call is skipped; the entry is removed when the
 * callback's finished() fires. executeRequest calls RequestClient on the worker thread and turns
 * thrown exceptions into a RequestException delivered through onError on the main thread.
 */
package cn.lornevan.geek.okhttp2.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HttpRequest 请求类
 * 
 */
public class HttpRequest {
	private static final String TAG = "HttpRequest";
	/** 发起的请求 */
	private static List<String> requests = new ArrayList<String>();
	/** 请求线程池 */
	private static ExecutorService executors = Executors
			.newScheduledThreadPool(3);

	private HttpMethod method;
	private String url;
	private RequestParams params;
	private OnSendProgressListener listener;

	/**
	 * Bound to the main looper, so every Runnable posted through it, by this class or by the
	 * callback, runs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Object tag;

	public HttpMethod getMethod() {
		return method;
	}

	public HttpRequest setMethod(HttpMethod method) {
		this.method = method;
		return this;
	}

	public String getUrl() {
		return url;
	}

	public HttpRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	public RequestParams getParams() {
		return params;
	}

	public HttpRequest setParams(RequestParams params) {
		this.params = params;
		return this;
	}

	public OnSendProgressListener getListener() {
		return listener;
	}

	public HttpRequest setListener(OnSendProgressListener listener) {
		this.listener = listener;
		return this;
	}

	public Object getTag() {
		return tag;
	}

	public HttpRequest setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	@Override 
	public String toString() {
		return "[method=" + method + ", url=" + url + ", tag=" + tag + "]";
	}

	/**
	 * Creates the params container lazily, so addParams works before setParams.
	 */
	public HttpRequest addParams(String key, String value) {
		if (getParams() == null) {
			setParams(new RequestParams());
		}
		getParams().put(key, value);
		return this;
	}
	
	public void execute(final HttpCallback callback) {
		if (TextUtils.isEmpty(url)) {
			throw new IllegalArgumentException(
					"the 'url' don't been allowed null");
		}
		// A URL without an http or https scheme is treated as a path and prefixed with the
		// callback's API server, e.g. "user/{id}" becomes server + "user/{id}".
		if (!url.startsWith("http://")
				&& !url.startsWith("https://")) {
			url = callback.getApiServer() + url;
		}

		if (params == null) {
			params = new RequestParams();
		}

		// Global parameters are added before placeholder replacement, so a placeholder can also be
		// filled from a global key such as user_id.
		callback.setDefaultGlobalParams(params);

		replaceUrlPlaceHolder();

		// The key covers only method, URL after substitution and tag; two requests that differ
		// only in body parameters count as duplicates.
		final String requestUniq = this.toString();
		if (requests.contains(requestUniq)) {
			Log.w(TAG, "this request(" + url
					+ ") is a repeat request, another request has be performing");
			return;
		}
		requests.add(requestUniq);

		// onStart runs on the calling thread, before the handler is attached.
		callback.onStart();
		callback.setHandler(handler);
		// The wrapper calls the callback's onFinished and then frees the key; if finished() is
		// never called, identical requests stay blocked.
		callback.setOnFinishedListener(new OnFinishedListener() {

			@Override
			public void onFinished() {
				callback.onFinished();
				requests.remove(requestUniq);
			}
		});

		executors.submit(new Runnable() {

			@Override
			public void run() {
				executeRequest(callback);
			}
		});
	}

	private void executeRequest(final HttpCallback callback) {
		try {
			Reader reader = RequestClient.execute(method, url, params,
					listener, tag);
			callback.execute(reader);

		} catch (final RequestException ex) {
			if (ex.getExType() == RequestException.EX_NETWORK) {
				error(callback, ex);
			} else if (ex.getExType() == RequestException.EX_ABORT) {
				error(callback, ex);
			} else {
				error(callback, ex);
			}
		} catch (IOException e) {
			RequestException ex = new RequestException(
					RequestException.EX_IO, e);
			error(callback, ex);
		} catch (Exception e) {
			RequestException ex = new RequestException(
					RequestException.EX_OTHER, e);
			error(callback, ex);
		}
	}

	/**
	 * The stack trace is printed only in debug; onError and finished run together on the main
	 * thread, so the key is freed on failure too.
	 */
	private void error(final HttpCallback callback, final RequestException ex) {
		if (HttpInit.isDebug())
			ex.printStackTrace();

		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onError(ex);
				callback.finished();
			}
		});
	}

	/**
	 * Replaces each {name} in the URL with the parameter of that name and removes that parameter,
	 * so it is not also sent as a query or body field; e.g. "user/{id}" with id=7 becomes
	 * "user/7".
	 */
	private void replaceUrlPlaceHolder() {
		Pattern pattern = Pattern.compile("\\{[A-Za-z0-9_]+\\}");
		Matcher m = pattern.matcher(getUrl());
		while (m.find()) {
			String result = m.group();
			String key = result.replace("{", "").replace("}", "");
			String params = getParams().get(key);
			setUrl(getUrl().replace(result, params));
			getParams().remove(key);
		}
	}

}
