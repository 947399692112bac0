/*
 * Editable work record that stores its type twice: publication_type as the server's string and
 * type as the chosen KVBean. Setting one never updates the other, and nothing here keeps the two
 * in step.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;

/**
 * 个人作品 (a portfolio work).
 */
public class ZuoPinBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String url;
    private String desc;
    private String publication_type;//服务器给的作品类型
    private KVBean type;//选择的作品类型，提交时发送它的value

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPublication_type() {
        return publication_type;
    }

    public void setPublication_type(String publication_type) {
        this.publication_type = publication_type;
    }

    public KVBean getType() {
        return type;
    }

    /**
     * Stores the given instance itself, so later changes to that KVBean, such as setSelected, show
     * through getType.
     */
    public void setType(KVBean type) {
        this.type = type;
    }
}
