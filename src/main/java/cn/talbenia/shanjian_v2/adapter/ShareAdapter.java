/*
 * Shows share targets in cells built from share_item, each a label with the app icon drawn above
 * it. It reuses ItemAdapter's list handling but not its row or holder.
 */
package cn.talbenia.shanjian_v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talbenia.shanjian_v2.bean.ShareItem;

import java.util.ArrayList;

import xt.com.sjsm.id20274.R;

/**
 * 分享目标适配器: each cell shows the app's icon above its label.
 */
public class ShareAdapter extends ItemAdapter {

	public ShareAdapter(Context context, ArrayList items) {
		// Share cells have no manage mode.
		super(context, items, false);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_item, parent, false);
		}
		ShareItem item = (ShareItem) items.get(position);
		// With no holder, the label is looked up again on every call, recycled cells included.
		TextView label = (TextView) convertView.findViewById(R.id.share_label);
		label.setText(item.label);
		// The drawable goes in the top slot, sized to its intrinsic bounds; a null icon shows no
		// image.
		label.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
		return convertView;
	}
}
