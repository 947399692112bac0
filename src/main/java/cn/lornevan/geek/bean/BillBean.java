/*
 * Serializable, read-only bill entry. The amount and the creation time are kept as the raw Strings
 * received, and receiver_id doubles as the direction code noted on that field.
 */
package cn.lornevan.geek.bean;

import java.io.Serializable;

public class BillBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String order_id;
    private String subject;
    private String amount;
    private String created_at;
    private String receiver_id;//"1" 收入, "0" 支出, 其他 退款
    private String status;

    public String getOrder_id() {
        return order_id;
    }

    public String getSubject() {
        return subject;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public String getStatus() {
        return status;
    }
}
