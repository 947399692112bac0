// Stand-in for the Alipay SDK's PayTask: the payment call. There is no Alipay here, so a payment
// is never made: pay() answers at once with resultStatus={6001} (not paid).
//
// ONLY TEST CODE MAY CALL setPaidForTests(key) (it is package-private: a test in this package), with
// the notice key of the running backend replacement, which nothing here holds or finds. Then pay()
// acts as Alipay's server would after a real payment: it POSTs the trade fields (out_trade_no,
// trade_status=TRADE_SUCCESS, total_fee) and that key to the order's notify_url and answers
// resultStatus={9000}; if that notification is not accepted (no 2xx), it answers
// resultStatus={8000} (payment not confirmed).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {
    private static volatile String notifyKeyForTests;

    /** For tests only: the replacement's notice key, or null for unpaid. */
    static void setPaidForTests(String notifyKey) {
        notifyKeyForTests = notifyKey;
    }

    public PayTask(Activity activity) {
    }

    /** Blocks (call it off the main thread) and returns resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo, boolean showLoading) {
        String key = notifyKeyForTests;
        if (key == null)
            return "resultStatus={6001};memo={用户中途取消};result={}";
        Map<String, String> order = parse(orderInfo);
        String notifyUrl = order.get("notify_url");
        if (notifyUrl == null || !notify(notifyUrl, order, key))
            return "resultStatus={8000};memo={支付结果确认中};result={}";
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    /** Whether this device holds an authenticated Alipay account: never, without Alipay. */
    public boolean checkAccountIfExist() {
        return false;
    }

    public String getVersion() {
        return "stand-in";
    }

    /** key="value"&key="value"... into a map, quotes removed. */
    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            String value = pair.substring(eq + 1);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
                value = value.substring(1, value.length() - 1);
            map.put(pair.substring(0, eq), value);
        }
        return map;
    }

    private static boolean notify(String notifyUrl, Map<String, String> order, String key) {
        HttpURLConnection connection = null;
        try {
            if (!notifyUrl.contains("://")) // sent URL-encoded
                notifyUrl = URLDecoder.decode(notifyUrl, "UTF-8");
            String body = "out_trade_no=" + enc(order.get("out_trade_no"))
                    + "&trade_status=TRADE_SUCCESS"
                    + "&total_fee=" + enc(order.get("total_fee"))
                    + "&notify_key=" + enc(key);
            connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return connection.getResponseCode() / 100 == 2;
        } catch (Exception e) {
            Log.e("PayTask", "notify_url failed: " + e);
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String enc(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
