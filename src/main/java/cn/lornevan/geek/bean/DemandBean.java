/*
 * Combines a user's contact and profile details, like real name, nickname, phone, QQ, city and
 * avatar, with one demand's title, description, language direction, focus and status, all as
 * strings. The class only stores and returns values; it does no validation, formatting or parsing
 * of any field, including flags and timestamps held as text.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;

public class DemandBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String qq;
    private String real_name;//用户的真实姓名
    private String nick_name;//用户昵称
    private String city;
    private String user_tel;//用户手机号
    private String avatar;//头像
    /**
     * The SMS switch is kept as raw text; nothing in this class decides which value means on or
     * off.
     */
    private String switch_sms;//短信接受开关
    /**
     * status, verify_status and verified_at are stored as given, and no method here checks them
     * against each other or against a fixed set of values.
     */
    private String status;//指定技术或发布需求状态
    private String verify_status;
    private String verified_at;
    /**
     * Language direction is a single string here, not a list; any multi-value encoding inside it
     * is left to the caller.
     */
    private String technical_language;//语言方向
    private String focus_on;//关注项目
    private String title;//需求标题
    private String demand_desc;//需求描述
    /**
     * The empty constructor leaves every field null, unlike BalanceBean which presets empty
     * strings, so callers must null-check any getter.
     */
    public DemandBean(){

    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTechnical_language() {
        return technical_language;
    }

    public void setTechnical_language(String technical_language) {
        this.technical_language = technical_language;
    }

    public String getFocus_on() {
        return focus_on;
    }

    public void setFocus_on(String focus_on) {
        this.focus_on = focus_on;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDemand_desc() {
        return demand_desc;
    }

    public void setDemand_desc(String demand_desc) {
        this.demand_desc = demand_desc;
    }

    public String getVerify_status() {
        return verify_status;
    }

    public void setVerify_status(String verify_status) {
        this.verify_status = verify_status;
    }

    public String getVerified_at() {
        return verified_at;
    }

    public void setVerified_at(String verified_at) {
        this.verified_at = verified_at;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public String getSwitch_sms() {
        return switch_sms;
    }

    public void setSwitch_sms(String switch_sms) {
        this.switch_sms = switch_sms;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
