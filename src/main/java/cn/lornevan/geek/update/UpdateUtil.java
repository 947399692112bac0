/*
 * Keeps a record of one downloaded apk in the private "update" SharedPreferences and hands an apk
 * file to the system installer. saveApkFileInfo overwrites the previous record and getApkFileInfo
 * reads it back, so at most one record exists at a time.
 */
package cn.lornevan.geek.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;

public class UpdateUtil {

	private static final String PREFS = "update";
	private static final String KEY_FILE_NAME = "apk_file_name";
	private static final String KEY_LENGTH = "apk_length";

	public static void saveApkFileInfo(Context context, ApkFileInfo info) {
		// commit writes synchronously, so the record is on disk by the time the method returns.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_FILE_NAME, info.getFileName())
				.putLong(KEY_LENGTH, info.getLength())
				.commit();
	}

	/**
	 * The last saved apk, or null when none was saved.
	 */
	public static ApkFileInfo getApkFileInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String fileName = sp.getString(KEY_FILE_NAME, null);
		if (fileName == null) {
			return null;
		}
		ApkFileInfo info = new ApkFileInfo();
		info.setFileName(fileName);
		// A missing length reads as 0.
		info.setLength(sp.getLong(KEY_LENGTH, 0));
		return info;
	}

	/**
	 * Installs the apk. A new task, since it may be called with a receiver's context.
	 */
	public static void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
