/*
 * Serializable, read-only pair of an Alipay account and its account name, with getters and no
 * setters.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;

public class AlipayAccountBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String alipay_account;
    private String alipay_name;

    public String getAlipay_account() {
        return alipay_account;
    }

    public String getAlipay_name() {
        return alipay_name;
    }
}
