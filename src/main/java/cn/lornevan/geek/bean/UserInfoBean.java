/*
 * Editable profile record in which ten of the eleven String fields have a setter, while
 * technical_experience can only be read. It is Serializable, so a whole profile can be written and
 * read back as one object through Java serialization.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {
    /**
     * Java serialization rejects a stream whose id differs, so keep this at 1 while serialized
     * copies must stay loadable.
     */
    private static final long serialVersionUID = 1L;
    private String avatar;
    private String nick_name;//昵称
    private String real_name;//真实姓名
    private String qq;
    private String city;//城市
    private String domain;//行业领域
    private String motto;//格言
    /**
     * The three switches hold text, not booleans, so a check such as "1".equals(getSwitch_push())
     * treats null or any other string as off.
     */
    private String switch_bespeak;//接收预约开关 "1"/"0"
    private String switch_push;//推送开关 "1"/"0"
    private String switch_sms;//短信开关 "1"/"0"
    private String technical_experience;//技术经验

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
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

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getSwitch_bespeak() {
        return switch_bespeak;
    }

    public void setSwitch_bespeak(String switch_bespeak) {
        this.switch_bespeak = switch_bespeak;
    }

    public String getSwitch_push() {
        return switch_push;
    }

    public void setSwitch_push(String switch_push) {
        this.switch_push = switch_push;
    }

    public String getSwitch_sms() {
        return switch_sms;
    }

    public void setSwitch_sms(String switch_sms) {
        this.switch_sms = switch_sms;
    }

    /**
     * With no setter, technical_experience changes only through means outside this class's
     * methods, such as deserialization, which restores private fields.
     */
    public String getTechnical_experience() {
        return technical_experience;
    }
}
