/*
 * Maps order status codes, given as strings, to display labels and text colours. Every comparison
 * uses TextUtils.equals, so a null or unknown input matches no branch and falls through to the
 * default, which is an empty label or the default colour.
 */
package cn.lornevan.geek.util;

import android.text.TextUtils;

/**
 * 订单状态文字获取
 */
public class BillStateUtil {
	
	/**
	 * 获取订单文字状态
	 * 
	 * @param receiver_id 用户类型
	 * @param status 订单状态
	 * @return
	 */
	public static String getStateName(String receiver_id, String status) {
		// receiver_id chooses the wording. "1" distinguishes five codes, and 1, 3 and 5 share one
		// label. "0" knows only 1 and 4. "2" returns the refund label for any status. Every other
		// combination returns "".
		if (TextUtils.equals(receiver_id, "1")) {
			if (TextUtils.equals(status, "1")) {
				return "已完成";
			} else if (TextUtils.equals(status, "2")) {
				return "资金托管中";
			} else if (TextUtils.equals(status, "3")) {
				return "已完成";
			} else if (TextUtils.equals(status, "4")) {
				return "订单取消";
			} else if (TextUtils.equals(status, "5")) {
				return "已完成";
			}
		} else if (TextUtils.equals(receiver_id, "0")) {
			if (TextUtils.equals(status, "1")) {
				return "支付完成";
			} else if (TextUtils.equals(status, "4")) {
				return "已退款";
			}
		} else if (TextUtils.equals(receiver_id, "2")) {
			return "已退款";
		}
		return "";
	}
	
	/**
	 * 获取订单文字状态
	 * 
	 * @param status 订单状态
	 * @return
	 */
	public static String getStateName(String status) {
		//1-已完成，2-托管中，3-审核中，4-已取消，5-支付中，6-提交工作确认，7-工作确认完成, 9-已申请提现, 10-支付异常
		if (TextUtils.equals(status, "1")) {
			return "已完成";
		} else if (TextUtils.equals(status, "2")) {
			return "托管中";
		} else if (TextUtils.equals(status, "3")) {
			return "审核中";
		} else if (TextUtils.equals(status, "4")) {
			return "已取消";
		} else if (TextUtils.equals(status, "5")) {
			return "支付中";
		} else if (TextUtils.equals(status, "6")) {
			return "提交工作确认";
		} else if (TextUtils.equals(status, "7")) {
			return "工作确认完成";
		} else if (TextUtils.equals(status, "9")) {
			return "已申请提现";
		} else if (TextUtils.equals(status, "10")) {
			return "支付异常";
		}
		// Codes not listed, such as "8", return an empty string.
		return "";
	}
	
	public static int getStateTextColor(String status) {
		// ARGB with full alpha. Unlisted codes keep this default, and codes 1 and 4–10 assign the
		// same value, so only "2" and "3" produce the darker colour.
		int color = 0xFFFF5D61;
		if (TextUtils.equals(status, "1")) {
			color = 0xFFFF5D61; // 已完成
		} else if (TextUtils.equals(status, "2")) {
			color = 0xFF373B41; // 托管中
		} else if (TextUtils.equals(status, "3")) {
			color = 0xFF373B41; // 审核中
		} else if (TextUtils.equals(status, "4")) {
			color = 0xFFFF5D61; // 已取消
		} else if (TextUtils.equals(status, "5")) {
			color = 0xFFFF5D61; // 支付中
		} else if (TextUtils.equals(status, "6")) {
			color = 0xFFFF5D61; // 提交工作确认
		} else if (TextUtils.equals(status, "7")) {
			color = 0xFFFF5D61; // 工作确认完成
		} else if (TextUtils.equals(status, "9")) {
			color = 0xFFFF5D61; // 已申请提现
		} else if (TextUtils.equals(status, "10")) {
			color = 0xFFFF5D61; // 支付异常
		}
		return color;
	}
	
}
