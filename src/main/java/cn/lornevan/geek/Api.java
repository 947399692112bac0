/*
 * Holds the server endpoint paths as string constants, grouped by feature: startup, avatar, login
 * and registration, user profile, message push, demands, geeks, appointment invitations, payment
 * account and orders. Activities pass these relative paths straight to HttpRequest.setUrl, as
 * AlipayActivity does with ACCOUNT_PAY_MODIFY and ChangePwdActivity with USER_PASSWORD_MODIFY. The
 * paths carry neither a leading slash nor a scheme, while PREFIX and PROTOCOL are kept as separate
 * pieces.
 */
package cn.lornevan.geek;

/**
 * APIURL
 * 
 */
public class Api {
	
	/**
	 * Ends in a slash, so appending a path such as "user/login" directly gives "/api/user/login".
	 */
	public static final String PREFIX = "/api/";
	public static final String PROTOCOL = "https://";
	
	/**
	 * 启动
	 */
	public static final String APP_UPDATE = "auto/update";
	public static final String NOTICE_LIST = "notice/list";
	public static final String NOTABLENESS_LIST = "notice/merry_go_round";
	public static final String ALL = "param/all";
	
	public static final String USER_UPLOAD_AVATAR = "user/upload_avatar";//上传头像接口
	public static final String USER_IMG_NAME = "user/get_img_name";//头像名称接口
	
	/**
	 * 注册相关
	 */
	public static final String USER_LOGIN = "user/login";
	public static final String USER_FORGET = "user/forget";
	public static final String USER_REGISTER = "user/register";
	public static final String USER_SMS_CHECK_CODE = "user/sms_check_code";
	public static final String USER_LOGOUT = "user/logout";
	
	/**
	 * 用户资料相关
	 */
	public static final String USER_PASSWORD_MODIFY = "user/password_modify";
	
	public static final String USER_DETAIL = "user/detail";
	public static final String USER_SETTING = "user/setting";
	public static final String USER_SETTING_MODIFY = "user/setting_modify";
	public static final String USER_BASE_INFO = "user/base_info";
	public static final String USER_BASE_INFO_MODIFY = "user/base_info_modify";
	
	/**
	 * 消息推送
	 */
	public static final String MESSAGE_USER_REGISTER = "message/user_register";
	public static final String MESSAGE_TOP_BASE = "message/top_base";
	
	/**
	 * 需求
	 */
	public static final String DEMAND_INFO = "demand/info";
	public static final String DEMAND_INFO_MODIFY = "demand/info_modify";
	
	/**
	 * 极客
	 */
	public static final String GEEK_RANDOM_LIST = "geek/random_list";
	public static final String GEEK_LIST = "geek/list";
	public static final String GEEK_INFO = "geek/info";
	public static final String GEEK_INFO_MODIFY = "geek/info_modify";
	
	/**
	 * 约会邀请
	 */
	public static final String BESPEAK_FOR_GEEK = "bespeak/for_geek";//约这个极客
	public static final String BESPEAK_FOR_BOSS = "bespeak/for_boss";//以这种需求应征约会
	public static final String BESPEAK_ACCEPT = "bespeak/accept";//接受约会邀请
	public static final String BESPEAK_LIST = "bespeak/list";//约会列表
	public static final String BESPEAK_SEND_INFO = "bespeak/send_info";//发起的约会详情
	public static final String BESPEAK_RECEIVE_INFO = "bespeak/receive_info";//收到约会详情
	public static final String BESPEAK_REJECT = "bespeak/reject";//拒绝约会
	public static final String BESPEAK_SEND_TO = "bespeak/send_to";//留意他
	
	/**
	 * 支付宝相关
	 */
	public static final String ACCOUNT_PAY_MODIFY = "account/info_modify";
	public static final String ACCOUNT_PAY = "account/info";
	public static final String ACCOUNT_BALANCE = "account/balance";
	public static final String ACCOUNT_ORDER_PAY = "account/pay";
	public static final String ACCOUNT_LIST = "account/list";
	
	/**
	 * 订单
	 */
	public static final String ORDER_CONFIRM_BOSS = "order/confirm_boss";
	public static final String ORDER_CONFIRM_GEEK = "order/confirm_geek";
	public static final String ORDER_CANCEL = "order/cancel";
}
