/*
 * Maps a raw order status code to a display label, with one label table for the geek side and one
 * for the boss side. Both methods test the code against the same ten keys in the same fixed order,
 * and return an empty string for a null, empty or unknown code.
 */
package cn.lornevan.geek.util;

import android.text.TextUtils;

public class StatusStrUtil {
    public static final String geek_agree = "预约成功";
    public static final String geek_cancel = "工作已取消";
    public static final String geek_delay = "已过期";
    public static final String geek_done = "工作已确认";
    public static final String geek_paying = "等待对方支付";
    public static final String geek_reject = "已拒绝";
    public static final String geek_send = "确认预约";
    public static final String geek_working = "工作开始";
    public static final String geek_worked = "提交工作确认";
    public static final String geek_confirm = "等待对方确认";

    public static final String boss_send = "等待对方回应";
    public static final String boss_reject = "被婉拒";
    public static final String boss_delay = "系统取消了您的订单";
    public static final String boss_cancel = "已取消";
    public static final String boss_agree = "对方已同意";
    public static final String boss_paying = "等待支付";
    public static final String boss_working = "已支付,工作进行中";
    public static final String boss_done = "工作已确认";
    public static final String boss_confirm = "需要工作确认";

    /**
     * Returns the geek-side label. For example, "paying" fails the send, reject, delay, cancel and
     * agree tests and yields geek_paying. "PAYING" matches nothing, because equals is
     * case-sensitive, so it yields "".
     */
    public static String geek(String status) {
        return TextUtils.isEmpty(status) ? "" : status.equals("send") ? geek_send : status.equals("reject") ? geek_reject : status.equals("delay") ? geek_delay : status.equals("cancel") ? geek_cancel : status
                .equals("agree") ? geek_agree : status.equals("paying") ? geek_paying : status.equals("working") ? geek_working : status.equals("worked") ? geek_worked : status.equals("confirm") ? geek_confirm : status.equals("done") ? geek_done : "";
    }

    /**
     * On the boss side, both "worked" and "working" yield boss_working, so the boss sees the same
     * label for these two codes.
     */
    public static String boss(String status) {
        return TextUtils.isEmpty(status) ? "" : status.equals("send") ? boss_send : status.equals("reject") ? boss_reject : status.equals("delay") ? boss_delay : status.equals("cancel") ? boss_cancel : status
                .equals("agree") ? boss_agree : status.equals("paying") ? boss_paying : status.equals("working") ? boss_working : status.equals("worked") ? boss_working : status.equals("confirm") ? boss_confirm : status.equals("done") ? boss_done : "";
    }
}
