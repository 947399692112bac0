/*
 * Handles the broadcast that DownloadNotification attaches to its finished notification and starts
 * installing the APK named by the "filePath" extra through UpdateUtil.installApk. An intent with a
 * different or empty action, or with no path, is ignored.
 */
package cn.lornevan.geek.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class NotifyInstallApkReciever extends BroadcastReceiver {
	private static final String TAG = "NotifyInstallApkReciever";
	
	/**
	 * Must match the action that DownloadNotification.setRecieverIntent sets on its intent.
	 */
	public static final String NOTIFICATION_RECEIVER = "com.puscene.client.update.NotifyInstallApkReciever";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive...");
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)
				&& action.equals(NotifyInstallApkReciever.NOTIFICATION_RECEIVER)) {
			String filePath = intent.getStringExtra("filePath");
			if (!TextUtils.isEmpty(filePath)) {
				Log.d(TAG, "点击下载完成通知已经进入安装程序...");
				File file = new File(filePath);
				UpdateUtil.installApk(context, file);
			}
		}
	}

}
