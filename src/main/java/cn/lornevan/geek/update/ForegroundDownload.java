/*
 * Presents an update download to the user by implementing OnDownloadNotify. Progress appears
 * either in a modal dialog or, once the user chooses background download, in a
 * DownloadNotification. The background flag set from the dialog routes every later callback to one
 * of these two views. On success it saves the length and path through UpdateUtil.saveApkFileInfo
 * and starts installation. On error it shows a dialog that can exit the app. In forced mode the
 * dialog's only button exits the app, so that path has no background option.
 */
package cn.lornevan.geek.update;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lornevan.geek.App;
import cn.lornevan.geek.R;
import cn.lornevan.geek.util.DM;
import cn.lornevan.geek.util.GDialog;

import java.io.File;
import java.text.DecimalFormat;

public class ForegroundDownload implements OnDownloadNotify {
	private static String TAG = "ForegroundDownload";

	public final static int DIALOG_WIDTH = 290;

	private Dialog progressDialog; // 用于展示下载进度的对话框
	private Context context;
	private ProgressBar progressBar; // 下载进度条
	private TextView progressTv; // 进度文字说明
	private DownloadNotification mDownloadNotification; // 后台下载通知
	private OnCancelDownloadListener mOnCancelDownloadListener; // 取消下载回调

	private boolean force; // 是否强制升级
	private String verName; // 最新版本名称 方便提示用户
	private int progress; // 文件下载进度
	private String filePath; // 文件存放
	private boolean background; // 是否在后台下载
	/**
	 * Set in onBefore and cleared on success, on error or by the cancel button; read through
	 * isDownloading.
	 */
	private boolean downloading; // 下载中标志位

	public ForegroundDownload(Context context, String filePath, boolean force,
			String verName) {
		this.context = context;
		this.filePath = filePath;
		this.verName = verName;
		this.force = force;
		createProgressDialog(force);
	}

	public boolean isDownloading() {
		return downloading;
	}

	private void createProgressDialog(boolean force) {
		View view = View.inflate(context,
				R.layout.update_download_progress_layout, null);
		// Content is 222×121 dp, converted to pixels by DM.dpToPx and centred horizontally in the
		// dialog.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) DM
				.dpToPx(222), (int) DM.dpToPx(121));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		view.setLayoutParams(params);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressTv = (TextView) view.findViewById(R.id.progressTv);
		progressTv.setText("连接中...");
		TextView propmt = (TextView) view.findViewById(R.id.propmt);
		propmt.setVisibility(View.GONE);

		String title = "正在下载最新版" + verName;
		// Forced update: the single button calls the cancel listener if one is set, then calls
		// App.exit.
		if (force) {
			progressDialog = GDialog.getSingleBtnDialog(context,
					new GDialog.OnClickSingleBtnListener() {

						@Override
						public void onClickSingleBtn(GDialog gDialog) {
							if (mOnCancelDownloadListener != null) {
								mOnCancelDownloadListener.onCancel();
							}
							App.exit();
						}
					}, title, view, "退出程序");
		} else {
			progressDialog = GDialog.getDoubleBtnDialog(context,
					new GDialog.OnClickDoubleBtnListener() {

						@Override
						public void onClickRightBtn(GDialog gDialog) {
							// Hands display over to a new notification; background = true sends
							// later progress, success and error callbacks to it instead of the
							// dialog.
							progressDialog.dismiss();
							mDownloadNotification = new DownloadNotification(
									context, verName);
							background = true;

							Toast.makeText(context, "在下拉通知栏可以查看下载进度",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onClickLeftBtn(GDialog gDialog) {
							// Cancel button: clears the downloading flag, then calls the cancel
							// listener if one is set.
							progressDialog.dismiss();
							downloading = false;
							if (mOnCancelDownloadListener != null) {
								mOnCancelDownloadListener.onCancel();
							}
						}
					}, title, view, "取消下载", "后台下载");
		}

		progressDialog.setCancelable(false);// 不可取消，点击外面也不消失
		progressDialog.setCanceledOnTouchOutside(false);
	}

	private void showDownloadErrorDialog() {
		GDialog gDialog = GDialog.getSingleBtnDialog(context,
				new GDialog.OnClickSingleBtnListener() {
					@Override
					public void onClickSingleBtn(GDialog gDialog) {
						gDialog.dismiss();
						// mDownloadNotification exists only after the user has chosen background
						// download, hence the guard.
						if (background) {
							mDownloadNotification.cancel();
						}
						if (force) { // 强制升级时退出程序
							App.exit();
						}
					}
				}, "版本更新下载出错，即将退出下载", "我知道了");
		gDialog.show();
	}

	@Override
	public void onBefore() {
		downloading = true;
		// After a switch to background the dialog is not shown again.
		if (!background) {
			progressDialog.show();
			progressBar.setProgress(progress);
		}
	}

	@Override
	public void onDowloadProgress(long dowloadSize, long totalSize) {
		// Float division happens before scaling, e.g. 512 of 2048 bytes gives 0.25 × 100 = 25.0; a
		// totalSize of 0 gives infinity or NaN under float rules.
		final float percent = (float) dowloadSize / totalSize * 100;

		if (!background) {
			// The cast truncates, so 25.7 moves the bar to 25.
			progressBar.setProgress((int) (percent));
			// The text is set through post so that it runs on the view's UI thread.
			progressTv.post(new Runnable() {
				@Override
				public void run() {
					// Two decimals, e.g. 25.678 is shown as 25.68 after the literal prefix.
					DecimalFormat format = new DecimalFormat("已完成0.00");
					String percentView = format.format(percent) + "%";

					progressTv.setText(percentView);
				}
			});

		} else {
			// The notification gets the exact percent for its text and the truncated value for its
			// throttled bar.
			this.mDownloadNotification.updateNotification(percent,
					(int) (percent));
		}

	}

	@Override
	public void onSuccess(long length) {
		if (!background) {
			progressDialog.dismiss();
		} else {
			// Switches the notification to its tappable finished state, which carries filePath for
			// the install broadcast.
			this.mDownloadNotification.completeNotification(filePath);
		}

		File file = new File(filePath);
		ApkFileInfo apkFileInfo = new ApkFileInfo();
		apkFileInfo.setLength(length);
		apkFileInfo.setFileName(filePath);

		// The length and path are saved before installation starts.
		UpdateUtil.saveApkFileInfo(context, apkFileInfo);
		Log.i(TAG, "apkFileInfo保存成功...");
		UpdateUtil.installApk(context, file);
		downloading = false;

	}

	@Override
	public void onError(String msg) {
		if (!background) {
			progressDialog.dismiss();
		} else {
			mDownloadNotification.errorNotification();
		}
		// Shown in both modes; its button also clears the notification in background mode and
		// exits the app on a forced update.
		showDownloadErrorDialog();
		downloading = false;
	}

	public void setOnCancelDownloadListener(
			OnCancelDownloadListener onCancelDownloadListener) {
		mOnCancelDownloadListener = onCancelDownloadListener;
	}

	public interface OnCancelDownloadListener {
		void onCancel();
	}
}
