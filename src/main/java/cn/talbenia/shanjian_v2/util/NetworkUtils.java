/*
 * Single connectivity checker built on the application context, so it holds the
 * ConnectivityManager without keeping an activity. isConnected asks for the active network on
 * every call.
 */
package cn.talbenia.shanjian_v2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

	private static NetworkUtils instance;
	private final ConnectivityManager manager;

	private NetworkUtils(Context context) {
		manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized NetworkUtils getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkUtils(context.getApplicationContext());
		}
		return instance;
	}

	/** true when there is an active, connected network */
	public boolean isConnected() {
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
