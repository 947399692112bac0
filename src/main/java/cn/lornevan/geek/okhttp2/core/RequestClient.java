/*
 * Performs a blocking call on a shared OkHttp client and returns a decoded Reader over the body.
 * Before sending, it checks connectivity and registers an Abort under the request's tag in a
 * static map. cancel(tag) sets every Abort for that tag and cancels the client's calls with that
 * tag; execute checks the flag after the response arrives and turns a cancelled call into an
 * EX_ABORT exception. getRequest builds the request for each method, and handleResponse un-gzips
 * the body and picks a charset.
 */
package cn.lornevan.geek.okhttp2.core;

import android.text.TextUtils;
import android.util.Log;

import cn.lornevan.geek.util.NetWork;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RequestClient {

    private static final String TAG = "RequestClient";

    /**
     * One client for the whole app, so connections are pooled across requests; the static block
     * sets its timeouts.
     */
    private static OkHttpClient client = new OkHttpClient();

    /**
     * Maps each tag to the Abort flags of its requests in flight; only the synchronized methods
     * below touch it.
     */
    private static Map<Object, List<Abort>> aborts = new HashMap<Object, List<Abort>>();

    static {
        client.setConnectTimeout(60, TimeUnit.SECONDS);// 连接超时
        client.setWriteTimeout(5 * 60, TimeUnit.SECONDS);// 写数据超时
        client.setReadTimeout(30, TimeUnit.SECONDS);// 读数据超时
        client.setConnectionPool(ConnectionPool.getDefault());
    }

    /**
     * 封装执行方法
     *
     * @param method   请求Method,如HttpGet
     * @param url      api服务Api
     * @param params   请求参数
     * @param listener 上传监听器
     * @param tag      请求标记
     * @return
     * @throws RequestException
     * @throws IOException
     */
    public static Reader execute(HttpMethod method, String url, RequestParams params, OnSendProgressListener listener, Object tag)
            throws RequestException, IOException {

        // Fails before any Abort is registered, so this path leaves nothing to remove.
        if (!new NetWork(HttpInit.getContext()).isAvailable()) {
            throw new RequestException(RequestException.EX_NETWORK,
                    new Throwable("网络无效url：" + url));
        }

        Abort abort = createAbort(tag); // 建立一个 abort

        // 构建request对象
        Request request = getRequest(method, url, params, listener, tag);

        Reader reader = null;

        // Blocks the worker thread until the response arrives.
        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            // The reader is built before the abort check, so on the abort path the body is closed
            // explicitly.
            reader = handleResponse(response.body(), params.getAcceptCharSet());
        }

        // The flag is checked after the response, so a cancel(tag) issued while waiting makes this
        // call throw EX_ABORT instead of returning data.
        if (abort == null || abort.isAborted()) {
            removeAbort(abort, tag);
            response.body().close();
            throw new RequestException(RequestException.EX_ABORT,
                    new Throwable("请求被终止了url：" + url));
        }

        // The Abort is removed on both the success and the error-status paths, so the map does not
        // keep entries for finished requests.
        removeAbort(abort, tag);

        // A non-success status becomes EX_OTHER carrying the status code and message.
        if (!response.isSuccessful()) {
            response.body().close();
            throw new RequestException(RequestException.EX_OTHER,
                    new Throwable("请求失败：code=" + response.code() + ", message="
                            + response.message()));
        }

        return reader;
    }

    private static Request getRequest(HttpMethod method, String url,
                                      RequestParams params, OnSendProgressListener listener, Object tag) throws IOException {


        Request.Builder builder = new Request.Builder().tag(tag);

        // GET appends params to the URL; POST and DELETE wrap the params entity in
        // ProgressOutHttpEntity so the upload listener gets byte counts.
        if (method == HttpMethod.GET) {
            String reqString = params.getUrlWithParams(url);
            builder.url(reqString).get();
        } else if (method == HttpMethod.POST) {
            RequestBody reqBody = new HttpEntityBody(new ProgressOutHttpEntity(params.getEntiry(), listener), null);
            builder.url(url).post(reqBody);
        } else if (method == HttpMethod.DELETE) {
            RequestBody reqBody = new HttpEntityBody(new ProgressOutHttpEntity(params.getEntiry(), listener), null);
            builder.url(url).delete(reqBody);
        } else {
            Log.e(TAG, "This HttpMethod can't be suported");
        }

        if (HttpInit.isDebug()) {
            Log.i(TAG, "request---method:" + method.name());
            Log.i(TAG, "request---url:" + url);
            Log.i(TAG, "request---params:" + HttpUtil.format(params.toPrintString()));
            Log.i(TAG, "request---url&params:"+ params.getUrlWithParams(url));
        }

        // Accept-Charset uses the charset set on params; gzip is asked for explicitly, and
        // handleResponse unzips it with HttpUtil.deGzip.
        builder.addHeader("Accept-Charset", params.getAcceptCharSet());
        builder.addHeader("Accept-Encoding", "gzip");

        return builder.build();
    }

    /**
     * 处理数据
     *
     * @param responseBody     返回结果
     * @param acceptCharset 字符编码
     * @return 返回Reader
     * @throws IOException
     */
    private static Reader handleResponse(ResponseBody responseBody,
                                         String acceptCharset) throws IOException {

        InputStream is = HttpUtil.deGzip(responseBody.byteStream());

        // Charset order: the response Content-Type charset first, then the request's accept
        // charset, then utf-8; e.g. with no charset in Content-Type and params set to UTF-8, UTF-8
        // is used.
        String charset = "utf-8";
        if (responseBody.contentType() != null && responseBody.contentType().charset() != null) {
            charset = responseBody.contentType().charset().displayName();
        } else if (!TextUtils.isEmpty(acceptCharset)) {
            charset = acceptCharset;
        }

        if (HttpInit.isDebug()) {
            Log.i(TAG, "response---charset:" + charset);
        }

        return new InputStreamReader(is, charset);
    }

    /**
     * 取消网络请求
     *
     * @param tag
     */
    public static synchronized void cancel(Object tag) {
        // Sets every Abort under the tag and then drops the tag's entry; calls still in flight
        // throw EX_ABORT at their check, and client.cancel stops calls that carry this tag.
        if (aborts.containsKey(tag)) {
            List<Abort> list = aborts.get(tag);
            for (Abort abort : list) {
                if (abort != null)
                    abort.setAborted(true);
            }
            list.clear();
        }
        aborts.remove(tag);

        client.cancel(tag);
    }

    /**
     * 删除终止器
     *
     * @param abort
     * @param tag
     */
    private static synchronized void removeAbort(Abort abort, Object tag) {
        // Drops the tag's entry once its list is empty, so the map holds only tags with live
        // requests.
        if (aborts.containsKey(tag)) {
            List<Abort> list = aborts.get(tag);
            if (list != null) {
                list.remove(abort);

                if (list.size() == 0) {
                    aborts.remove(tag);
                }
            }
        }
    }

    /**
     * 创建终止器
     *
     * @param tag
     * @return
     */
    private static synchronized Abort createAbort(Object tag) {
        // HashMap accepts a null key, so untagged requests share one list stored under null.
        Abort abort = new Abort();
        if (aborts.containsKey(tag)) {
            aborts.get(tag).add(abort);
        } else {
            List<Abort> list = new ArrayList<Abort>();
            list.add(abort);
            aborts.put(tag, list);
        }
        return abort;
    }

}
