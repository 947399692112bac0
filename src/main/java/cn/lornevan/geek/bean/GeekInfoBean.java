/*
 * Every section uses the same flat set of fields, so which fields carry values depends on the
 * section named by key. All fields are read-only. Every value is a String except
 * technical_language, which is an array, unlike the single String that BespeakGeekInfoBean uses
 * for the same field.
 */
package cn.lornevan.geek.bean;

/**
 * One section of a geek's public profile (geek/info), named by key.
 */
public class GeekInfoBean {
    private String key;//分区名，如 个人信息、个人技能、兼职时间与费用、技能优势、个人作品
    private String avatar;
    private String nick_name;
    private String motto;
    private String city;
    private String domain;
    private String technical_experience;//技术经验，从1开始的序号
    private String focus_on;//逗号分隔
    private String[] technical_language;//语言方向，服务器发送数组
    private String free_time;//空格分隔
    /**
     * The daily pay is kept as a String, so callers parse it themselves before doing any
     * arithmetic.
     */
    private String daily_pay;
    private String self_desc;
    private String title;
    private String desc;
    private String url;
    private String publication_type;

    public String getKey() {
        return key;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getMotto() {
        return motto;
    }

    public String getCity() {
        return city;
    }

    public String getDomain() {
        return domain;
    }

    public String getTechnical_experience() {
        return technical_experience;
    }

    public String getFocus_on() {
        return focus_on;
    }

    public String[] getTechnical_language() {
        return technical_language;
    }

    public String getFree_time() {
        return free_time;
    }

    public String getDaily_pay() {
        return daily_pay;
    }

    public String getSelf_desc() {
        return self_desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getPublication_type() {
        return publication_type;
    }
}
