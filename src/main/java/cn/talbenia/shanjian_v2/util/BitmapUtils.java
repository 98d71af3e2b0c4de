/*
 * Helpers for images and storage sizes. One rounds a bitmap's corners with a Porter-Duff mask, one
 * sums file sizes below a directory recursively, and one formats a byte count with a binary unit.
 */
package cn.talbenia.shanjian_v2.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 图片与文件大小工具
 */
public class BitmapUtils {

	/** A copy of the bitmap with its corners rounded by the given radius in pixels. */
	public static Bitmap processBitmap(Bitmap source, int radius) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps only the source pixels
		// that fall inside it, so the corners stay transparent in the ARGB_8888 output.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return output;
	}

	/** Bytes of all files below the directory; 0 for none. */
	public static long getDirSize(File dir) {
		long size = 0;
		// listFiles gives null for a path that is not a directory or cannot be read, so such a
		// path counts as 0 bytes.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? getDirSize(file) : file.length();
			}
		}
		return size;
	}

	/** e.g. 512 -> "512B", 2048 -> "2KB", 3670016 -> "3.5MB" */
	public static String formatSize(long size) {
		DecimalFormat format = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// For example, 1536 gives 1536 / 1024.0 = 1.5, formatted as "1.5KB". The "#.##"
			// pattern keeps at most two decimals and drops trailing zeros.
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}
}
