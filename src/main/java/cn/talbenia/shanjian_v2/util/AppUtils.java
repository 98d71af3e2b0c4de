package cn.talbenia.shanjian_v2.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import cn.talbenia.shanjian_v2.bean.ShareItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 应用工具: version, share targets, manifest meta-data and URL checks.
 */
public class AppUtils {

	/** http or https, a host, and no white space */
	private static final Pattern WEB_URL = Pattern.compile("(?i)https?://[^\\s/?#]+[^\\s]*");

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The installed apps that take shared text. */
	public static ArrayList<ShareItem> getShareItems(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		List<ResolveInfo> targets = pm.queryIntentActivities(intent, 0);
		ArrayList<ShareItem> items = new ArrayList<ShareItem>();
		for (ResolveInfo info : targets) {
			ShareItem item = new ShareItem();
			item.icon = info.loadIcon(pm);
			item.label = String.valueOf(info.loadLabel(pm));
			item.packageName = info.activityInfo.packageName;
			item.activityName = info.activityInfo.name;
			items.add(item);
		}
		return items;
	}

	/** Sends the text to the chosen app. */
	public static void share(Activity activity, ShareItem item, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.setClassName(item.packageName, item.activityName);
		activity.startActivity(intent);
	}

	/**
	 * @return the trimmed URL when it is a web address to load, otherwise ""
	 */
	public static String checkUrl(String url) {
		String trimmed = url.trim();
		return WEB_URL.matcher(trimmed).matches() ? trimmed : "";
	}

	/** A meta-data value of the application in AndroidManifest.xml, or null. */
	public static String getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			return data == null || data.get(key) == null ? null : String.valueOf(data.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isSdkAtLeast(int version) {
		return Build.VERSION.SDK_INT >= version;
	}
}
