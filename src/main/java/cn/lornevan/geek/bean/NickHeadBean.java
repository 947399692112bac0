/*
 * Read-only holder of the nick_name and avatar strings, with getters only.
 */
package cn.lornevan.geek.bean;

public class NickHeadBean {
    private String nick_name;
    private String avatar;

    public String getNick_name() {
        return nick_name;
    }

    public String getAvatar() {
        return avatar;
    }
}
