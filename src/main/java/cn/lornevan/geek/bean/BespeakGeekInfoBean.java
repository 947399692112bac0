/*
 * Read-only set of a person's profile fields together with an order's title, description, status,
 * days and pay. All values are Strings. technical_language here is a single String, whereas
 * GeekInfoBean holds it as an array, so code that moves values between the two types has to
 * convert it.
 */
package cn.lornevan.geek.bean;

public class BespeakGeekInfoBean {
    private String avatar;
    private String nick_name;
    private String city;
    private String domain;
    private String motto;
    private String title;
    private String demand_desc;
    private String focus_on;
    private String technical_language;
    private String status;
    private String days;
    private String daily_pay;
    private String amount;

    public String getAvatar() {
        return avatar;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getCity() {
        return city;
    }

    public String getDomain() {
        return domain;
    }

    public String getMotto() {
        return motto;
    }

    public String getTitle() {
        return title;
    }

    public String getDemand_desc() {
        return demand_desc;
    }

    public String getFocus_on() {
        return focus_on;
    }

    public String getTechnical_language() {
        return technical_language;
    }

    public String getStatus() {
        return status;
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
}
