package cn.talbenia.shanjian_v2.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录
 */
public class CacheDirs {

	/** The app's cache directory on external storage, or null when there is none. */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
