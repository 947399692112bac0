/*
 * Downloads an APK on a background thread into a .temp file beside the target path, then renames
 * it to the target. Progress callbacks run on the download thread, while success and error are
 * posted to the main thread through a Handler; abort stops the copy loop and suppresses the
 * success callback.
 */
package cn.lornevan.geek.update;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.lornevan.geek.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.api.BackgroundExecutor;

public class Dowloader {
	private static final String TAG = "Dowloader";
	
	private String downloadUrl;
	private String filePath;
	private String filePathTemp;
	private int length; // apk的长度
	private Handler handler = new Handler(Looper.getMainLooper());
	private OnDownloadNotify notify;
	/**
	 * volatile because abort writes it on the caller's thread while the download thread reads it.
	 */
	private volatile boolean abort;// 本次下载是否已被废止
	
	public Dowloader(String url, String filePath){
		this.downloadUrl = url;
		this.filePath = filePath;
		// Geek_2.0.apk gives Geek_2.0.temp.
		this.filePathTemp = filePath.replace(".apk", ".temp");
	}
	
	public void setOnDownloadNotify(OnDownloadNotify notify){
		this.notify = notify;
	}
	
	public void execute(){
		// setOnDownloadNotify must be called first: onBefore and the error callback use notify
		// without a null check.
		notify.onBefore();
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			
			@Override
			public void execute() {
				try {
					executeDowload();
				} catch (final Exception e) {
					handler.post(new Runnable(){
						@Override
						public void run() {
							// DownLoadException messages reach the UI as written; any other
							// failure gets a generic message.
							if (e instanceof DownLoadException) {
								notify.onError(e.getMessage());
							}else{
								notify.onError("下载出错");// 可能是网络问题，等等。
							}
						}
						
					});
				}
			}
		});
	}
	
	public void abort(){
		abort = true;
	}
	
	public String getFilePath(){
		return filePath;
	}
	
	/**
	 * 执行下载apk操作。
	 * 
	 * 无论下载成功与否，流和连接都会被关闭
	 * 
	 * @throws Exception
	 */
	private void executeDowload() throws Exception{
		InputStream is = null;
		FileOutputStream outputStream = null;
		HttpURLConnection connect = null;
		try {
			if (!validUrl(downloadUrl)) {
				throw new DownLoadException("下载链接无效！");
			}

			connect = connectServer();
			// getContentLength returns -1 when the server sends no length, and that value is
			// passed on to the progress and success callbacks.
			length = connect.getContentLength();
			is = connect.getInputStream();

			if (!FileUtils.isAvalableSDCard()) {
				throw new DownLoadException("SD卡无效，apk下载被终止");
			}

			// 写入临时文件
			File file = FileUtils.createFile(filePathTemp);
			outputStream = new FileOutputStream(file);
			copyStream(is, outputStream);
			
			// 下载成功，进行重命名
			boolean rename = !abort && file.renameTo(new File(filePath));
			if (rename) {
				// 成功，则删除temp文件
				file.delete();
			}
			
			Log.d(TAG, "rename=" + rename);

			handler.post(new Runnable() {

				@Override
				public void run() {
					// abort is read again on the main thread, so a cancel arriving after the copy
					// finished still suppresses onSuccess.
					if (notify != null && !abort) {
						notify.onSuccess(length);
					}
					
					if (abort) {
						Log.d(TAG, "App更新下载被取消了");
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown after logging so execute can report it; the finally block still closes the
			// streams and the connection.
			throw e;
		} finally {
			closeStream(is, outputStream);
			if (connect != null) {
				connect.disconnect();
			}
		}
	}

	private boolean validUrl(String downloadUrl) {
		return !TextUtils.isEmpty(downloadUrl)
				&& (downloadUrl.startsWith("http://") || downloadUrl
						.startsWith("https://"));
	}

	private HttpURLConnection connectServer() throws IOException {
		URL url = new URL(downloadUrl);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		connection.connect();
		return connection;
	}

	private void copyStream(InputStream is, FileOutputStream fos)
			throws IOException {
		byte[] buffer = new byte[1024 * 4];
		int byteCount = 0;
		int bytesRead = 0;

		// read runs before abort is checked, so after a cancel one more chunk may be read but is
		// not written. If each read fills the 4 KB buffer, a 10000-byte file reports progress of
		// 4096, 8192 and 10000.
		while ((bytesRead = is.read(buffer)) != -1 && !abort) {
			fos.write(buffer, 0, bytesRead);
			Log.d("copyStream", "bytesRead=" + bytesRead);
			byteCount += bytesRead;
			if (notify != null) {
				notify.onDowloadProgress(byteCount, length);
			}
		}
	}

	private void closeStream(InputStream is, FileOutputStream fos) {
		try {
			if (is != null)
				is.close();
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
		}
	}
}
