/*
 * Wraps the ConnectivityManager taken from a Context for connectivity checks. It also stores a
 * network state name in the private SharedPreferences file netWork.sp under netWorkStateName and
 * reads it back.
 */
package cn.lornevan.geek.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWork {
    private ConnectivityManager manager;

    public NetWork(Context context) {
        manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * True while the active network is connected or still connecting; no active network gives
     * false.
     */
    public boolean isAvailable() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Checks the Wi-Fi interface itself, not the active network, and requires CONNECTED, so Wi-Fi
     * that is still connecting gives false.
     */
    public boolean isWifi() {
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Returns the NetworkInfo.State enum name, for example CONNECTED, or an empty string when
     * there is no active network.
     */
    public String getCurrentStateName() {
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getState() != null ? info.getState().name() : "";
    }

    /**
     * Returns an empty string when nothing has been saved yet.
     */
    public static String getOldNetWorkStateName(Context context) {
        SharedPreferences sp = context.getSharedPreferences("netWork.sp", Context.MODE_PRIVATE);
        return sp.getString("netWorkStateName", "");
    }

    /**
     * commit writes synchronously, so the value is stored by the time this returns.
     */
    public static void saveNetWorkStateName(Context context, String netWorkStateName) {
        SharedPreferences sp = context.getSharedPreferences("netWork.sp", Context.MODE_PRIVATE);
        sp.edit().putString("netWorkStateName", netWorkStateName).commit();
    }
}
