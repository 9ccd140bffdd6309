/*
 * Draws a 220×50 dark grey rounded bar once, encodes it as PNG and caches the bytes under the
 * class lock.
 */
package com.ng.ad.res;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

/**
 * 关闭按钮图片（220×50的PNG，占位图：深灰圆角条）。
 */
public class CloseIconData {
	private static byte[] bytes;

	public static synchronized byte[] getIconBytes() {
		if (bytes == null) {
			Bitmap bitmap = Bitmap.createBitmap(220, 50, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFF424242);
			// A radius of 25 is half the height, so both ends are full semicircles.
			new Canvas(bitmap).drawRoundRect(0, 0, 220, 50, 25, 25, paint);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			bytes = out.toByteArray();
		}
		return bytes;
	}
}
