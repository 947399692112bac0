/*
 * Checks a server for a newer app version and drives the update flow. autoCheck or manualCheck
 * sets the mode and asks Detector for VersionInfo; the callback stores it, tells the optional
 * OnUpdateCheckListener, then shows a forced or normal upgrade dialog, or in manual mode a toast
 * when nothing is newer. Choosing upgrade calls downloadApk, which installs a complete earlier
 * download or starts a Dowloader reporting to a ForegroundDownload.
 */
package cn.lornevan.geek.update;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.lornevan.geek.App;
import cn.lornevan.geek.util.AppUtil;
import cn.lornevan.geek.util.FileUtils;
import cn.lornevan.geek.util.GDialog;

import java.io.File;
import java.io.IOException;

/**
 * 应用更新
 *
 */
public class AppUpdate {
	private static final String TAG = "AppUpdate";
	
	/**
	 * Set by the check callback; the dialogs, formatDesc and downloadApk read it, so they depend
	 * on a successful check having run first.
	 */
	private VersionInfo versionInfo;
	private Context context;
	private String url;
	private String currentVerName;
	private ForegroundDownload foregroundDownload;
	private int type;// 检测的方式--->0代表启动的时候自动检测，1代表手动检测
	private OnUpdateCheckListener mOnUpdateCheckListener;
	private String filePath;

	public AppUpdate(Context context) {
		this.context = context;
		this.url = "auto/update";
		this.currentVerName = AppUtil.getVersionName();
	}
	
	public interface OnUpdateCheckListener {
		void onUpdateCheck(boolean isNewVersionUpdate);
	}

	/**
	 * 自动检测
	 */
	public void autoCheck() {
		this.type = 0;
		checkVersionInfo();
	}

	/**
	 * 手动检测
	 */
	public void manualCheck() {
		this.type = 1;
		checkVersionInfo();
	}
	
	public boolean isDowloading(){
		if (foregroundDownload != null) {
			return foregroundDownload.isDownloading();
		}
		
		return false;
	}

	/**
	 * 检测版本
	 */
	private void checkVersionInfo() {
		Detector detector = new Detector();
		detector.setOnDetectorNotify(new OnDetectorNotify() {
			@Override
			public void onDetectFinished(VersionInfo versionInfo) {
				if (versionInfo != null) {
					AppUpdate.this.versionInfo = versionInfo;

					boolean isUpdate = false;
					// Any difference counts as an update, not only a higher version: server 1.0
					// against installed 1.1 also gives true.
					if (!TextUtils.equals(versionInfo.getVersion_name(),
							currentVerName)) {
						// 版本号不同说明需要更新
						isUpdate = true;
					}
					// The listener hears the result before any dialog or toast, and is not called
					// at all when the check fails.
					if (mOnUpdateCheckListener != null) {
						mOnUpdateCheckListener.onUpdateCheck(isUpdate);
					}

					// Automatic checks stay silent when already up to date; manual checks show a
					// toast.
					if (type == 0) {
						autoResultHandle(isUpdate);
					} else {
						manualResultHandle(isUpdate);
					}
				} else {
					Toast.makeText(context, "获取版本信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		detector.executeDetect(url);
	}

	private void autoResultHandle(boolean isUpdate) {
		if (isUpdate) {
			showUpdateDialog();
		}
	}

	private void manualResultHandle(boolean isUpdate) {
		if (isUpdate) {
			showUpdateDialog();
		} else {
			Toast.makeText(context, "当前版本已是最新版", Toast.LENGTH_SHORT).show();
		}
	}

	private void showUpdateDialog() {
		// A force value of 1 selects the dialog that cannot be cancelled and whose other choice
		// exits the app; every other value gets the dismissible dialog.
		if (versionInfo.getForce() == 1) {
			showForceDialog();
		} else {
			showNormalDialog();
		}
	}

	/**
	 * 如果是强制升级，则需要显示的界面
	 */
	private void showForceDialog() {
		if (context != null) {
			String desc = String.format("发现新版本%s，必须升级才能继续使用\n%s",
					versionInfo.getVersion_name(), formatDesc());
			GDialog dialog = GDialog.getDoubleBtnDialog(context,
					new GDialog.OnClickDoubleBtnListener() {

						@Override
						public void onClickRightBtn(GDialog dialog) {
							dialog.dismiss();
							downloadApk();
						}

						@Override
						public void onClickLeftBtn(GDialog dialog) {
							dialog.dismiss();
							App.exit();
						}
					}, "强制升级提示", desc, "退出应用", "升级");

			dialog.getMessageTv().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// Without this, back or an outside tap could close the dialog and skip the forced
			// upgrade.
			dialog.setCancelable(false);// 不可点击取消
			dialog.show();
		}
	}

	/**
	 * 不是强制升级的情况需要显示的样式
	 */
	private void showNormalDialog() {
		if (context != null) {
			String desc = String.format("发现新版本%s\n%s",
					versionInfo.getVersion_name(), formatDesc());
			GDialog dialog = GDialog.getDoubleBtnDialog(context,
					new GDialog.OnClickDoubleBtnListener() {

						@Override
						public void onClickRightBtn(GDialog dialog) {
							dialog.dismiss();
							downloadApk();
						}

						@Override
						public void onClickLeftBtn(GDialog dialog) {
							dialog.dismiss();// 仅关闭对话框
						}
					}, "升级提示", desc, "以后再说", "升级");

			dialog.getMessageTv().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			dialog.show();
		}
	}

	private String formatDesc() {
		String desc = versionInfo.getDescriotion();
		
		if (!TextUtils.isEmpty(desc)) {
			// Both ASCII and full-width semicolons become line breaks, so "Fix A;Fix B" shows as
			// two lines. A null or empty description is returned unchanged, and String.format
			// prints a null as the text null.
			desc = desc.replace(";", "\n").replace("；", "\n");
		}
		return desc;
	}

	/**
	 * 下载apk
	 */
	public void downloadApk() {
		try {
			// For version 2.0 the file is Geek_2.0.apk in the Download folder of external storage.
			String fileName = "Geek_" + versionInfo.getVersion_name() + ".apk";// 重命名
			filePath = getFile(fileName);
			
			// 检查sd卡中是否存在完整的最新版apk
			File existedApk = isExistCompleteApk(filePath);
			// A complete earlier download is installed directly instead of being fetched again.
			if (existedApk != null) {
				// 存在最新版，则进行安装
				UpdateUtil.installApk(context, existedApk);
			} else {
				final Dowloader downloader = new Dowloader(versionInfo.getDownload_url(), filePath);
				foregroundDownload = new ForegroundDownload(context, filePath, versionInfo.getForce() == 1, versionInfo.getVersion_name());
				foregroundDownload.setOnCancelDownloadListener(new ForegroundDownload.OnCancelDownloadListener() {
					
					@Override
					public void onCancel() {
						downloader.abort();
					}
				});
				// ForegroundDownload is the notify target, so it receives the before, progress,
				// success and error callbacks.
				downloader.setOnDownloadNotify(foregroundDownload);
				downloader.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检查是否已下载最新版本apk 如果已下载，那么直接提示安装
	 * 
	 * @param filePath
	 * @return
	 */
	private File isExistCompleteApk(String filePath) {
		ApkFileInfo info = UpdateUtil.getApkFileInfo(context);
		// Matches only when the stored name equals this path and the file on disk has the stored
		// length; a missing file reports length 0.
		if (info != null && !TextUtils.isEmpty(filePath) && filePath.equals(info.getFileName())) {// 文件名相同
			File file = new File(filePath);
			if (file.length() == info.getLength()) {
				Log.i(TAG, "sd卡中存在最新版：" + versionInfo.getVersion_name());
				return file;
			}
		}

		return null;
	}

	private String getFile(String name) throws IOException {
		if (!FileUtils.isAvalableSDCard()) {
			throw new IOException("SD卡不可用");
		}

		// Only builds the path; the directory is not created here.
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "Download" + File.separator);
		
		File target = new File(dir, name);
		return target.getPath();
	}
	
	public void setOnUpdateCheckListener(OnUpdateCheckListener listener){
		mOnUpdateCheckListener = listener;
	}

}
