package cn.lornevan.geek.util;

import cn.lornevan.geek.App;

import java.io.IOException;
import java.io.InputStream;

/**
 * @Description: assets操作辅助类
 */
public class AssetsUtil {
	/**
	 * 打开assets的指定文件
	 * 
	 * @param fileName
	 *            名称
	 * @return InputStream 流
	 */
	public static InputStream openFile(String fileName) throws IOException {
		return App.getInstance().getAssets().open(fileName);
	}
}
