package cn.lornevan.geek.event;

/**
 * 支付完结事件
 */
public class PayFinishedEvent {
}
