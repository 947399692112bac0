/*
 * Package-private constants for the merchant's partner ID, seller account, RSA key pair and
 * asynchronous notify address; Alipay.sign reads RSA_PRIVATE.
 */
package cn.lornevan.geek.pay.alipay;

public final class AlipayConfig {

   // 商户PID
   static final String PARTNER = "";
   // 商户收款账号
   static final String SELLER = "";
   // 商户私钥
   static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

   // 支付宝公钥
   static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

   // 支付宝服务器异步通知的页面地址
   static final String NOTIFY_URL = "";

}
