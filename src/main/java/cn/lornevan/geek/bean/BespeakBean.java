/*
 * Carries one appointment entry: its title and ID, an image for the appointment type, and the
 * other party's user ID, nickname and avatar.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;

public class BespeakBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * No constructor is declared, so every field stays null until its setter runs; readers must
     * handle null for any value never set.
     */
    private String title;
    private String bespeak_id;
    /**
     * head_portrait pictures the appointment type while other_avatar is the other party's picture;
     * they are separate fields and neither falls back to the other.
     */
    private String head_portrait;//预约类型的图像
    private String other_user_id;//预约信息中“他”的ID
    private String other_nick_name;//邀约信息中“他”的昵称
    private String other_avatar;//邀约信息中“他”的头像


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBespeak_id() {
        return bespeak_id;
    }

    public void setBespeak_id(String bespeak_id) {
        this.bespeak_id = bespeak_id;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public String getOther_user_id() {
        return other_user_id;
    }

    public void setOther_user_id(String other_user_id) {
        this.other_user_id = other_user_id;
    }

    public String getOther_nick_name() {
        return other_nick_name;
    }

    public void setOther_nick_name(String other_nick_name) {
        this.other_nick_name = other_nick_name;
    }

    public String getOther_avatar() {
        return other_avatar;
    }

    public void setOther_avatar(String other_avatar) {
        this.other_avatar = other_avatar;
    }
}
