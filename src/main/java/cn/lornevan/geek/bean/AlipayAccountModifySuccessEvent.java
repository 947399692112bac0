/*
 * Holds the AlipayAccountBean given at construction; no setter exists, so the reference never
 * changes afterwards.
 */
package cn.lornevan.geek.bean;

public class AlipayAccountModifySuccessEvent {
    private AlipayAccountBean alipayAccountBean;
    public AlipayAccountModifySuccessEvent(AlipayAccountBean alipayAccountBean) {
        this.alipayAccountBean = alipayAccountBean;
    }

    public AlipayAccountBean getAlipayAccountBean() {
        return alipayAccountBean;
    }
}
