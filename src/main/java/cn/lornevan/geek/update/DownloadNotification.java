/*
 * Shows and refreshes a single ongoing status-bar notification for an app update download. Every
 * post reuses NOTIFICATION_ID, so each call replaces the previous entry. The constructor posts the
 * "about to download" state; updateNotification then redraws a 0–100 progress bar, and
 * errorNotification or completeNotification set the final text. completeNotification makes the
 * entry dismissible and attaches a broadcast for NotifyInstallApkReciever that carries the file
 * path, and cancel removes the entry one second later on the main thread.
 */
package cn.lornevan.geek.update;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import cn.lornevan.geek.R;

import java.text.DecimalFormat;

public class DownloadNotification {

	/**
	 * Shared by every notify and cancel call so that updates replace one entry instead of stacking
	 * new ones.
	 */
	private static final int NOTIFICATION_ID = 325535;
	
	private Context context;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notification;
	private String versionName;
	/**
	 * Last integer progress drawn, used to throttle redraws; createNotification, errorNotification
	 * and completeNotification reset it to 0.
	 */
	private int progress;
	private String filePath;
	/**
	 * Bound to the main looper so the delayed removal in cancel runs on the UI thread whichever
	 * thread calls cancel.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public DownloadNotification(Context context, String versionName) {
		this.context = context;
		this.versionName = versionName;
		createNotification();
	}

	private void createNotification() {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new NotificationCompat.Builder(context);
		notification.setSmallIcon(R.drawable.ic_launcher);
		notification.setTicker("美味不用等");
		notification.setContentTitle("美味不用等更新(" + versionName + ")");
		notification.setContentText("即将开始下载");
		notification.setAutoCancel(false);
		// Ongoing and not auto-cancel so the user cannot swipe it away during the download;
		// completeNotification reverses both settings.
		notification.setOngoing(true);
		progress = 0;
		notificationManager.notify(NOTIFICATION_ID, notification.build());
	}

	/**
	 * percent is the exact value used for the text, and progress is its integer part used for the
	 * bar on a 0–100 scale.
	 */
	public void updateNotification(float percent, int progress) {
		// 进度至少增加1才刷新通知
		if (progress - this.progress >= 1) {
			this.progress = progress;

			notification.setProgress(100, progress, false);
			// No fraction digits, so the number is rounded before the literal prefix is applied,
			// e.g. 41.6 is shown as 42 followed by the "%" appended below.
			DecimalFormat format = new DecimalFormat("已完成0");
			String percentView = format.format(percent) + "%";
			notification.setContentText(percentView);
			notificationManager.notify(NOTIFICATION_ID, notification.build());
		}

	}

	public void errorNotification() {
		progress = 0;
		notification.setContentText("下载失败");
		notificationManager.notify(NOTIFICATION_ID, notification.build());
	}

	public void completeNotification(String filePath) {
		this.filePath = filePath;
		progress = 0;
		notification.setContentText("下载完成");
		// Makes the finished entry dismissible, so a tap fires the install broadcast and clears
		// the entry.
		notification.setOngoing(false);
		notification.setAutoCancel(true);
		// Must run before the notify below so that the built notification already holds the
		// content intent.
		setRecieverIntent();
		notificationManager.notify(NOTIFICATION_ID, notification.build());
	}

	public void cancel() {
		// 延时取消通知
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				notificationManager.cancel(NOTIFICATION_ID);
			}
		}, 1000);
	}

	private void setRecieverIntent() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("filePath", filePath);
		resultIntent.setAction(NotifyInstallApkReciever.NOTIFICATION_RECEIVER);
		// Request code 0 with FLAG_UPDATE_CURRENT means a repeated call reuses the same
		// PendingIntent and replaces its filePath extra.
		PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context,
				0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setContentIntent(resultPendingIntent);
	}

}
