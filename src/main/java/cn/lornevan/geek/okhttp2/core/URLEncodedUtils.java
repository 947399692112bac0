/*
 * Turns a list of BaseParams into an application/x-www-form-urlencoded query string, encoding each
 * name and value with URLEncoder in the given charset and falling back to UTF-8.
 */
package cn.lornevan.geek.okhttp2.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Query-string form of BaseParams (Apache's URLEncodedUtils takes NameValuePair only).
 */
public class URLEncodedUtils {

    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * name=value pairs joined by '&', each part URL-encoded in charset. A null value gives
     * "name="; a null or empty list gives "".
     */
    public static String format(List<BaseParams> params, String charset) {
        StringBuilder result = new StringBuilder();
        if (params == null) {
            return result.toString();
        }
        for (BaseParams param : params) {
            // Entries without a name are skipped entirely, so they add neither a pair nor a
            // separator.
            if (param == null || param.getName() == null) {
                continue;
            }
            // The '&' goes before every pair but the first one written, e.g. [(q, "a b"), (x,
            // null)] gives "q=a+b&x=".
            if (result.length() > 0) {
                result.append("&");
            }
            result.append(encode(param.getName(), charset));
            result.append("=");
            if (param.getValue() != null) {
                result.append(encode(param.getValue(), charset));
            }
        }
        return result.toString();
    }

    private static String encode(String content, String charset) {
        try {
            return URLEncoder.encode(content, charset != null ? charset : DEFAULT_CHARSET);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to UTF-8; only if that fails too is the raw text
            // returned unencoded.
            try {
                return URLEncoder.encode(content, DEFAULT_CHARSET);
            } catch (UnsupportedEncodingException e1) {
                return content;
            }
        }
    }
}
