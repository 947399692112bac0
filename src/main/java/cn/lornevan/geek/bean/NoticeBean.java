/*
 * Read-only notice record of six strings: the title, content and created_at text plus the type,
 * geek_id and bespeak_id routing fields, each exposed only through a getter.
 */
package cn.lornevan.geek.bean;

public class NoticeBean {
    private String type;//"1" 无跳转, "2" 极客资料或需求, "3" 预约
    private String geek_id;
    private String bespeak_id;//"geek,<id>" 或 "boss,<id>"
    private String title;
    private String content;
    private String created_at;

    public String getType() {
        return type;
    }

    public String getGeek_id() {
        return geek_id;
    }

    public String getBespeak_id() {
        return bespeak_id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreated_at() {
        return created_at;
    }
}
