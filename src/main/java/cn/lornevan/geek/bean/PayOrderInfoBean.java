/*
 * Read-only holder of eleven order strings, from partner and out_trade_no through total_fee,
 * notify_url and return_url, each exposed only by a getter. Amounts such as total_fee are kept as
 * String, so any arithmetic needs the caller to parse them first.
 */
package cn.lornevan.geek.bean;

public class PayOrderInfoBean {
    private String partner;
    private String seller_email;
    private String out_trade_no;
    private String subject;
    private String body;
    private String total_fee;
    private String notify_url;
    private String payment_type;
    private String _input_charset;
    private String return_url;
    private String paymethod;

    public String getPartner() {
        return partner;
    }

    public String getSeller_email() {
        return seller_email;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getTotal_fee() {
        return total_fee;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getPayment_type() {
        return payment_type;
    }

    /**
     * The getter name keeps the field's leading underscore.
     */
    public String get_input_charset() {
        return _input_charset;
    }

    public String getReturn_url() {
        return return_url;
    }

    public String getPaymethod() {
        return paymethod;
    }
}
