/*
 * Receives broadcasts for MainActivity and, on each one, checks connectivity again and shows or
 * hides that screen's network bar.
 */
package cn.talbenia.shanjian_v2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.talbenia.shanjian_v2.util.NetworkUtils;

/**
 * 网络状态变化: the main screen's network bar shows while there is no connection.
 */
class NetworkChangeReceiver extends BroadcastReceiver {

	final MainActivity activity;

	NetworkChangeReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean connected = NetworkUtils.getInstance(context).isConnected();
		// GONE rather than INVISIBLE, so the bar gives back its space while connected. For
		// example, no active network gives connected false and a VISIBLE bar.
		activity.netDetectionBar.setVisibility(connected ? View.GONE : View.VISIBLE);
	}
}
