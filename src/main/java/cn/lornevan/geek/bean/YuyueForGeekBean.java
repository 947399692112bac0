/*
 * Read-only, Serializable record of eleven String fields with getters only. Besides the bespeak_id
 * and profile text, it carries days, daily_pay and amount as separate strings; nothing here
 * computes or checks one from the others, so a caller cannot assume that amount equals days times
 * daily_pay.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;

public class YuyueForGeekBean implements Serializable {
    /**
     * Fixed at 1, because changing it stops serialized copies from loading.
     */
    private static final long serialVersionUID = 1L;
    private String bespeak_id;
    private String avatar;
    private String nick_name;
    private String days;
    private String daily_pay;
    private String amount;
    private String title;
    private String domain;
    private String status;
    private String msg;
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

    public String getDaily_pay() {
        return daily_pay;
    }

    public String getAmount() {
        return amount;
    }

    public String getTitle() {
        return title;
    }

    public String getDomain() {
        return domain;
    }

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getTechnical_language() {
        return technical_language;
    }
}
