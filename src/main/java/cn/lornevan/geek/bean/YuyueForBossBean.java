/*
 * Read-only record of twelve String fields, each exposed only through a getter: a bespeak_id,
 * profile text such as avatar, motto and city, and the days, amount, msg and status values.
 * Because it is Serializable with a fixed serialVersionUID, a whole record can be passed as one
 * object through Java serialization.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;

public class YuyueForBossBean implements Serializable {
    /**
     * Keep at 1 so that serialized copies written by builds with the same fields still load.
     */
    private static final long serialVersionUID = 1L;
    private String bespeak_id;
    private String avatar;
    private String nick_name;
    private String days;
    private String motto;
    private String city;
    private String technical_experience;
    private String domain;
    private String amount;
    private String msg;
    private String status;
    private String technical_language;

    public String getBespeak_id() {
        return bespeak_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getDays() {
        return days;
    }

    public String getMotto() {
        return motto;
    }

    public String getCity() {
        return city;
    }

    public String getTechnical_experience() {
        return technical_experience;
    }

    public String getDomain() {
        return domain;
    }

    public String getAmount() {
        return amount;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public String getTechnical_language() {
        return technical_language;
    }
}
