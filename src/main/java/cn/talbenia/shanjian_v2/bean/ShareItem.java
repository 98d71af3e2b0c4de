package cn.talbenia.shanjian_v2.bean;

import android.graphics.drawable.Drawable;

/**
 * 分享目标: an app activity that takes ACTION_SEND text.
 */
public class ShareItem {
	public Drawable icon;
	public String label;
	public String packageName;
	public String activityName;
}
