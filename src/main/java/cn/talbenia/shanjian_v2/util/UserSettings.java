/*
 * Single reader and writer of the "user_settings" preferences: the push and message-receiving
 * switches, plus the stored length limit and refresh interval. Each setter uses commit, which
 * writes synchronously, so the value is on disk before the setter returns.
 */
package cn.talbenia.shanjian_v2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户偏好设置 (SharedPreferences)
 */
public class UserSettings {

	private static UserSettings instance;
	private final SharedPreferences prefs;

	private UserSettings(Context context) {
		prefs = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
	}

	public static synchronized UserSettings getInstance(Context context) {
		if (instance == null) {
			// Whichever context is passed first is the one used to open the preferences.
			instance = new UserSettings(context);
		}
		return instance;
	}

	public void setLengthLimit(int value) {
		prefs.edit().putInt("lengthLimit", value).commit();
	}

	public void setRefreshInterval(int value) {
		prefs.edit().putInt("refreshInterval", value).commit();
	}

	public boolean isPushOpened() {
		// Push counts as off until it is set.
		return prefs.getBoolean("pushOpened", false);
	}

	public void setPushOpened(boolean value) {
		prefs.edit().putBoolean("pushOpened", value).commit();
	}

	public boolean isReceiveMessage() {
		// Defaults to true, so messages are received until the user turns this off.
		return prefs.getBoolean("receiveMessage", true);
	}

	public void setReceiveMessage(boolean value) {
		prefs.edit().putBoolean("receiveMessage", value).commit();
	}
}
