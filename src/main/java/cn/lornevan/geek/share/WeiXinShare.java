/*
 * Sends a ShareBean to WeChat as a web-page message, either to a chat session or to the timeline.
 * share checks that WeChat is installed and that the bean has a description and thumbnail id,
 * decodes the thumbnail resource into bytes, and hands off to shareToFriend or shareToCircle,
 * which both end in the private share that builds the SendMessageToWX request.
 */
package cn.lornevan.geek.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * 程序中关于微信的分享。
 */
public class WeiXinShare {

	private IWXAPI api;
	// 上下文Activity
	private Activity activity;
	private Platform platform;
	private ShareBean shareBean;

	public WeiXinShare(Activity activity) {
		this.activity = activity;
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(activity, ShareConfig.APP_ID_WEIXIN, true);
		// Registration with the configured app id happens once per instance, before any request
		// can be sent.
		api.registerApp(ShareConfig.APP_ID_WEIXIN);// 注册
	}

	public void share(Platform platform, ShareBean shareBean) {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "您的设备未安装微信", Toast.LENGTH_SHORT).show();
			return;
		}

		this.platform = platform;
		this.shareBean = shareBean;

		// An invalid bean is only logged; the user sees no message.
		if (shareBeanValid(shareBean)) {
			// 转化图片
			byte[] data = null;
			// Only a positive resource id is decoded; otherwise data stays null and the message
			// carries no thumbnail.
			if (shareBean.getThumbResId() > 0) {
				Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), shareBean.getThumbResId());
				data = WeixinUtil.bmpToByteArray(bitmap, true);
			}

			// 取消注册分享事件
			EventBus.getDefault().unregister(this);

			// Any platform other than FREIEND or CIRCLE, such as QQ, is only logged.
			if (platform == Platform.FREIEND) {
				// 分享给朋友
				shareToFriend(shareBean.getTitle(), shareBean.getDescription(), data, shareBean.getUrl());
			} else if (platform == Platform.CIRCLE) {
				// 分享到朋友圈
				shareToCircle(shareBean.getTitle(), shareBean.getDescription(), data, shareBean.getUrl());
			} else {
				Log.e("", "分享平台选择错误：" + platform.name());
			}
		}
	}

	
	/**
	 * 检查分享数据的有效性
	 * @param shareBean
	 * @return
	 */
	private boolean shareBeanValid(ShareBean shareBean) {
		// Checks run in order and the first failure is logged: null bean, then null or empty
		// description, then a thumbnail id of zero.
		boolean valid = false;
		
		if (shareBean == null) {
			Log.e("Weixin share","分享内容不能为空");
		} else if (shareBean.getDescription() == null || shareBean.getDescription().equals("")) {
			Log.e("Weixin share","分享内容无效Description=" + shareBean.getDescription());
		} else if (shareBean.getThumbResId() == 0) {
			Log.e("Weixin share","分享图片无效Description=" + shareBean.getDescription());
		} else {
			// 没有问题，通过检查
			valid = true;
		}

		return valid;
	}

	/**
	 * 分享到朋友
	 */
	private void shareToFriend(String title, String description, byte[] thumbData, String url) {
		share(SendMessageToWX.Req.WXSceneSession, title, description, thumbData, url);
	}

	/**
	 * 分享到朋友圈
	 */
	private void shareToCircle(String title, String description, byte[] thumbData, String url) {
		share(SendMessageToWX.Req.WXSceneTimeline, title, description, thumbData, url);
	}

	private void share(int scene, String title, String description, byte[] thumbData, String url) {
		String messageTitle = title;
		// Only timeline shares fall back to the description when the title is empty; session
		// shares keep the empty title.
		if (scene == SendMessageToWX.Req.WXSceneTimeline
				&& TextUtils.isEmpty(title)) {
			// 如果分享到朋友圈的title为空，则自动使用description作为标题
			messageTitle = description;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = messageTitle;
		msg.description = description;
		msg.thumbData = thumbData;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Built from the current milliseconds plus the package name, so requests sent in different
		// milliseconds get different transaction ids.
		req.transaction = String.valueOf(System.currentTimeMillis()) + activity.getPackageName();// 唯一标识一个请求
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);// 发送消息到微信
	}

}
