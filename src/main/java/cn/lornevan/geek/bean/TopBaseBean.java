/*
 * Read-only record of seven String fields, each reachable only through its getter. Numeric-looking
 * values such as amount and status stay text, so callers compare or parse them as strings.
 */
package cn.lornevan.geek.bean;

public class TopBaseBean {
    private String nick_name;
    private String type;
    private String bespeak_id;
    private String title;
    private String focus_on_domain_or_msg;
    private String amount;
    private String status;

    public String getNick_name() {
        return nick_name;
    }

    public String getType() {
        return type;
    }

    public String getBespeak_id() {
        return bespeak_id;
    }

    public String getTitle() {
        return title;
    }

    public String getFocus_on_domain_or_msg() {
        return focus_on_domain_or_msg;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }
}
