/*
 * Stores serialized objects as private files in the app's internal files directory, one file per
 * key. initDataCache must run first: it sets the static context used by put and get, and the
 * pathPre used by remove. Slashes in keys become underscores, so each key maps to one flat file
 * name. Reads return null on any failure; writes print the stack trace and continue.
 */
package cn.lornevan.geek.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 数据缓存类, 挂载在应用内部存储空间根目录
 * 
 */
public class Cache {
	
	// 要挂载的路径
	private static String pathPre;
	
	// 上下文
	private static Context context;
	
	/**
	 * 必须首先初始化上下文
	 */
	public static void initDataCache(Context c) {
		context = c;
		pathPre = context.getFilesDir().getPath() + "/";
	}
	
	// 存入数据
	public static void put(String key, Object value) {
		writeObject(key, value);
	}
	
	// 存入数据
	public static void put(String key, String value) {
		writeObject(key, value);
	}
	
	// 获取数据
	public static Object getAsObject(String key) {
		return readObject(key);
	}
	
	// 获取数据
	public static String getString(String key) {
		// A missing key gives null; a key holding a non-String object makes the cast throw
		// ClassCastException.
		return (String) readObject(key);
	}
	
	// 删除数据
	public static void remove(String key) {
		// Builds the same flattened name that openFileOutput uses, resolved against getFilesDir.
		String path = pathPre + replaceSlash(key);
		File file = new File(path);
		if (file.exists())
			file.delete();
	}
	
	/**
	 * 替换key中的"/"或"\"为"_"，让其不产生层级关系
	 */
	private static String replaceSlash(String filename) {
		// A null or empty name passes through unchanged; for example "a/b\c" becomes "a_b_c".
		if (!TextUtils.isEmpty(filename)) {
			filename = filename.replace("/", "_");
			filename = filename.replace("\\", "_");
		}
		return filename;
	}
	
	/**
	 * 写缓存
	 */
	private static void writeObject(String filename, Object data) {
		filename = replaceSlash(filename);
		// MODE_PRIVATE replaces any existing file for the key, so a second put overwrites the
		// first.
		try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(data);
			oos.flush();
			oos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读缓存，读取失败时返回null
	 */
	private static Object readObject(String filename) {
		filename = replaceSlash(filename);
		// A missing file, corrupt data or an unknown class all reach the catch below, and the
		// method then returns null.
		try (FileInputStream fis = context.openFileInput(filename)) {
			ObjectInputStream ois = new ObjectInputStream(fis);
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
		} 
		return null;
	}

}
