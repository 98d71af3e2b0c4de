/*
 * Lists PushMessage rows through ItemAdapter's shared row, using message.selected as the check
 * mark and a MessageViewHolder for new rows.
 */
package cn.talbenia.shanjian_v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.talbenia.shanjian_v2.bean.PushMessage;

import java.util.ArrayList;

/**
 * 推送消息列表适配器
 */
public class MessageAdapter extends ItemAdapter {

	public MessageAdapter(Context context, ArrayList items) {
		super(context, items, false);
	}

	public MessageAdapter(Context context, ArrayList items, boolean manageMode) {
		super(context, items, manageMode);
	}

	/**
	 * Only newly inflated rows get a MessageViewHolder; recycled rows keep the holder already in
	 * their tag.
	 */
	@Override
	ViewHolder newHolder() {
		return new MessageViewHolder();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes every item is a PushMessage.
		PushMessage message = (PushMessage) items.get(position);
		return row(convertView, parent, message.title, message.dateTime, message.selected);
	}
}
