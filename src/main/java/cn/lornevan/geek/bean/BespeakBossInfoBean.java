/*
 * Read-only set of an order's details (status, days, daily pay, amount, title, domain,
 * description, start date, ids) together with a person's profile fields. Every value, including
 * amounts, day counts and ids, is kept as a String, so callers parse numbers themselves. The class
 * has no setters, and nothing here checks that amount agrees with days and daily_pay.
 */
package cn.lornevan.geek.bean;

public class BespeakBossInfoBean {
    private String status;
    private String days;
    private String daily_pay;
    private String amount;
    private String title;
    private String domain;
    private String demand_desc;
    private String start_date;
    private String avatar;
    private String nick_name;
    private String city;
    private String motto;
    private String receiver_id;
    private String order_id;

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

    public String getTitle() {
        return title;
    }

    public String getDomain() {
        return domain;
    }

    public String getDemand_desc() {
        return demand_desc;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getCity() {
        return city;
    }

    public String getMotto() {
        return motto;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public String getOrder_id() {
        return order_id;
    }
}
