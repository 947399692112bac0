package cn.lornevan.geek.share;

import android.app.Activity;

/**
 * 分享
 */
public class Share {
	
	/**
	 * 分享到对应的平台
	 * @param activity
	 * @param platform
	 * @param shareBean
	 */
	public static void share(Activity activity, Platform platform, ShareBean shareBean) {
		if (platform == Platform.QQ) {
			// qq 分享
			TencentShare tencent = new TencentShare(activity);
			tencent.share(shareBean);
		} else {
			// 微信分享
			WeiXinShare weiXinShare = new WeiXinShare(activity);
			weiXinShare.share(platform, shareBean);
		}
	}
}
