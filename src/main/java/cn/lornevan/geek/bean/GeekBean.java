/*
 * Stores an expert's public profile as strings, including contact, city, expected daily pay,
 * experience, languages, motto, bookable times and booking switch, plus a lazily created list of
 * skill tags. A few helper methods turn the raw strings into display values: isBespeak reads the
 * booking switch, getFreeTime maps comma-separated time codes to labels, and getTecs splits the
 * language field.
 */
package cn.lornevan.geek.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GeekBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String user_id;
    private String nick_name;//用户昵称
    private String qq;//用户QQ
    private String city;//工作城市
    private String daily_pay;//期望日薪
    private String focus_on;//关注的项目与技术
    private String technical_experience;//技术经验
    private String technical_language;//语言方向
    private String motto;//格言
    private String free_time;//可预约时间
    private String avatar;
    private String switch_bespeak;//接收预约开关
    private String geek_id;//专家ID
    //============技能标签===========
    private List<String> jiNengList;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDaily_pay() {
        return daily_pay;
    }

    public void setDaily_pay(String daily_pay) {
        this.daily_pay = daily_pay;
    }

    public String getTechnical_experience() {
        return technical_experience;
    }

    public void setTechnical_experience(String technical_experience) {
        this.technical_experience = technical_experience;
    }

    public String getTechnical_language() {
        return technical_language;
    }

    public void setTechnical_language(String technical_language) {
        this.technical_language = technical_language;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getFree_time() {
        return free_time;
    }

    public void setFree_time(String free_time) {
        this.free_time = free_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSwitch_bespeak() {
        return switch_bespeak;
    }

    public void setSwitch_bespeak(String switch_bespeak) {
        this.switch_bespeak = switch_bespeak;
    }

    public String getGeek_id() {
        return geek_id;
    }

    public void setGeek_id(String geek_id) {
        this.geek_id = geek_id;
    }

    public String getFocus_on() {
        return focus_on;
    }

    public void setFocus_on(String focus_on) {
        this.focus_on = focus_on;
    }

    /**
     * TextUtils.equals is null-safe, so a null switch or any value other than exactly "1" gives
     * false.
     */
    public boolean isBespeak() {
        return TextUtils.equals("1", switch_bespeak);
    }

    /**
     * Splits free_time on commas and parses each piece as a 1-based index into the three labels,
     * appending each label followed by a space; for "1,3" it returns "工作日 周末 " with a trailing
     * space.
     */
    public String getFreeTime() {
        String freeTime = "";
        String[] times = new String[]{"工作日", "下班后", "周末"};
        String[] indexStrArr = free_time.split(",");
        int index = 0;
        for (String indexStr :
                indexStrArr) {
            // A null free_time throws NullPointerException, an empty one fails here in parseInt,
            // and a code outside 1 to 3 throws ArrayIndexOutOfBoundsException on the next line.
            index = Integer.parseInt(indexStr);
            freeTime += times[index - 1] + " ";
        }
        return freeTime;
    }

    /**
     * Returns null, not an empty array, when technical_language is null or empty; otherwise
     * "Java,C" gives {"Java", "C"}, with no trimming of spaces.
     */
    public String[] getTecs() {
        if (!TextUtils.isEmpty(technical_language)) {
            return technical_language.split(",");
        }
        return null;

    }

    public GeekBean() {
    }

    /**
     * Creates the list on first use, so getJiNeng returns null until a skill has been added;
     * duplicates are kept.
     */
    public void addJiNeng(String jineng) {
        if (jiNengList == null) {
            jiNengList = new ArrayList<String>();
        }

        jiNengList.add(jineng);
    }

    public List<String> getJiNeng() {


        return jiNengList;
    }

}
