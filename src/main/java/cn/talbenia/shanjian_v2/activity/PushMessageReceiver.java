package cn.talbenia.shanjian_v2.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.talbenia.shanjian_v2.bean.PushMessage;
import cn.talbenia.shanjian_v2.database.PushMessageDao;
import cn.talbenia.shanjian_v2.util.UserSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送消息接收: the push service's notification carries a title and a URL; while receiving is on
 * (Settings), the message is kept in the history and shown on the push detail page.
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!UserSettings.getInstance(context.getApplicationContext()).isReceiveMessage()) {
			return;
		}
		PushMessage message = new PushMessage();
		message.title = intent.getStringExtra("notification_title");
		message.url = intent.getStringExtra("notification_content");
		message.dateTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		new PushMessageDao(context.getApplicationContext()).addMessage(message);
		Intent detail = new Intent(context, PushDetailActivity.class);
		detail.putExtras(intent);
		detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(detail);
	}
}
