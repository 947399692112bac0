/*
 * Sends a ShareBean to QQ through the Tencent SDK: the constructor creates a Tencent instance from
 * the configured QQ app id, and share unpacks the bean into a parameter bundle that is passed to
 * shareToQQ.
 */
package cn.lornevan.geek.share;

import android.app.Activity;
import android.os.Bundle;

import cn.lornevan.geek.R;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * qq 分享
 */
public class TencentShare {
	
	private Activity activity;
	private Tencent tencent;
	public TencentShare(Activity activity) {
		this.activity = activity;
	    tencent = Tencent.createInstance(ShareConfig.APP_ID_QQ+"", activity.getApplicationContext());
	}
	
	public void share(ShareBean shareBean) {
		share(shareBean.getTitle(), shareBean.getDescription(), shareBean.getUrl(), shareBean.getThumbPath());
	}
	
	private void share(String title, String description, String url, String imageUrl) {
		Bundle params = new Bundle();
	    // Both the title and the app-name entries take the app_name string resource; the bean's
	    // thumbnail path goes in as a local image URL.
	    params.putString(QQShare.SHARE_TO_QQ_TITLE, activity.getString(R.string.app_name));
	    params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  description);
	    params.putString(QQShare.SHARE_TO_QQ_TARGET_URL,  url);
	    params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,  imageUrl);
	    params.putString(QQShare.SHARE_TO_QQ_APP_NAME,  activity.getString(R.string.app_name));
		tencent.shareToQQ(activity, params , new ShareListener());
	}

	/**
	 * All three callbacks are empty, so the share result is not acted on.
	 */
	static class ShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }
	
}
