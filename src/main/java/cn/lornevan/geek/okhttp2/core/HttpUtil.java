package cn.lornevan.geek.okhttp2.core;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.zip.GZIPInputStream;

public class HttpUtil {

    /**
     * The declared generic type of parameter paramIndex of the callback's own method methodName,
     * e.g. Response<List<GeekBean>> for onSuccess(Response<List<GeekBean>> res). Compiler bridge
     * methods are skipped; the search goes from the callback's class up its superclasses. Null
     * when there is no such method.
     */
    public static Type findType(Object callback, String methodName, int paramIndex) {
        for (Class<?> clz = callback.getClass(); clz != null; clz = clz.getSuperclass()) {
            for (Method method : clz.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && !method.isBridge() && !method.isSynthetic()
                        && method.getParameterTypes().length > paramIndex) {
                    return method.getGenericParameterTypes()[paramIndex];
                }
            }
        }
        return null;
    }

    /**
     * The raw class of the data carried by the response type of methodName's first parameter:
     * List for Response<List<GeekBean>>, UserInfoBean for MeResponse (a Response<UserInfoBean>).
     * Object when it cannot be told.
     */
    public static Class<?> findClass(Object callback, String methodName) {
        Type type = findType(callback, methodName, 0);
        while (type instanceof Class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        if (type instanceof ParameterizedType) {
            Type data = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (data instanceof ParameterizedType) {
                data = ((ParameterizedType) data).getRawType();
            }
            if (data instanceof Class) {
                return (Class<?>) data;
            }
        }
        return Object.class;
    }

    public static String reader2String(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int len;
        while ((len = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, len);
        }
        return builder.toString();
    }

    /**
     * Indented JSON for the log. Text that is not a JSON object or array comes back unchanged.
     */
    public static String format(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = new JsonParser().parse(json);
            if (element.isJsonObject() || element.isJsonArray()) {
                return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(element);
            }
        } catch (RuntimeException e) {
            // not JSON: logged as it is
        }
        return json;
    }

    /**
     * Unzips a gzip stream (it starts with the bytes 1f 8b); any other stream is read as it is.
     */
    public static InputStream deGzip(InputStream is) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is);
        bis.mark(2);
        int b1 = bis.read();
        int b2 = bis.read();
        bis.reset();
        if (b1 == 0x1f && b2 == 0x8b) {
            return new GZIPInputStream(bis);
        }
        return bis;
    }
}
