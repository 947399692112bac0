package cn.lornevan.geek.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WeixinUtil {

	/**
	 * The bitmap as PNG bytes, recycled afterwards when needRecycle is set. Null for a null bitmap.
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
