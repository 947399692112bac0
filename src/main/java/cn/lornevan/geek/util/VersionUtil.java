/*
 * Keeps a single data version string in the private data_version SharedPreferences file and reads
 * it back. Each save overwrites the earlier value stored under the version key.
 */
package cn.lornevan.geek.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述：存储是否请求服务器数据至本地
 */
public class VersionUtil {

    /**
     * 服务器返回数据后，保存数版本号
     * 
     * @param context
     * @param newVersion
     */
    // 存储的文件地址：data/data//[应用]/shared_prefs/data_version.xml
    public static void saveVersion(Context context, String newVersion) {
        SharedPreferences sp = context.getSharedPreferences("data_version", Context.MODE_PRIVATE);// 创建SharedPreferences对象并指定存储名字
        // commit writes synchronously on the calling thread, and its boolean result is not
        // checked.
        sp.edit().putString("version", newVersion).commit();// 存储数据
    }

    /**
     * 获得数据版本号
     * 
     * 如果未曾存储过版本号，默认0
     * 
     * @param context
     */
    public static String getVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("data_version", Context.MODE_PRIVATE);// 创建SharedPreferences对象并指定存储名字
        return sp.getString("version", "0");// 如果未曾存储过本地数据版本，默认返回0
    }
}
