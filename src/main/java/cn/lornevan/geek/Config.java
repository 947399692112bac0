/*
 * Supplies global settings: the API host, read once from the geek.host system property with a
 * fixed fallback; a logging flag that starts false and has no setter here; and storage paths under
 * the app's package name.
 */
package cn.lornevan.geek;

import android.os.Environment;

import java.io.File;

/**
 * 
 * @description:全局通用配置
 */
public class Config {
	
	// API Host
	private static String host = System.getProperty("geek.host", "api.service.example");
	
	/** 是否打印LOG日志 */
	private static boolean debug = false;

	public static String getHost() {
		return host;
	}
	
	/** 是否打印LOG日志 */
	public static boolean isDebug() {
		return debug;
	}
	
	/****文件夹，文件相关*****/
	public static final String CACHE_IMAHES_DIR_NAME = "images";//缓存图片的文件夹命名
	
	/****文件路径相关*****/
	
	public static String getRootDir() {
		String rootDir;
		// External storage is used only while mounted; otherwise, for a package p, the result is
		// "data/data/p/p".
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			rootDir = Environment.getExternalStorageDirectory()+File.separator+App.getInstance().getPackageName();
		}else{
			rootDir = "data/data/"+App.getInstance().getPackageName() + File.separator + App.getInstance().getPackageName();
		}
		return rootDir;
	}
	
	/**
	 * 图片文件夹
	 */
	public static String getRootDirImages() {
		// The trailing separator lets callers append a file name directly.
		return getRootDir() + File.separator + "images" + File.separator;
	}
	
	/**
	 * 原始文件文件夹
	 * @return
	 */
	public static String getRootDirFiles() {
		return getRootDir() + File.separator + "files" + File.separator;
	}
	
	
}
