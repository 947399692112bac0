/*
 * App identifiers read by WeiXinShare for the WeChat API and by TencentShare for
 * Tencent.createInstance.
 */
package cn.lornevan.geek.share;

public class ShareConfig {
	
	/************************************** 分享常量设置 *****************************************************/
	
	/**微信 AppId（占位，需替换）*/
	public static final String APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";
	/**Qq AppId（占位，需替换）*/
	public static final int APP_ID_QQ = 0;
	
	
}
