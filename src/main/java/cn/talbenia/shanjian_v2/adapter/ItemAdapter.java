/*
 * Base adapter over a raw ArrayList that counts and returns items by position. It builds rows from
 * list_item and reuses recycled views through a ViewHolder kept in each view's tag. Subclasses
 * pick the item fields in getView and pass them to row, and newHolder lets them supply a holder
 * subtype.
 */
package cn.talbenia.shanjian_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import xt.com.sjsm.id20274.R;

/**
 * 列表适配器基类: rows show a title and a date; in manage mode a check box shows the item's mark.
 */
abstract class ItemAdapter extends BaseAdapter {

	final LayoutInflater inflater;
	final ArrayList items;
	private final boolean manageMode;

	ItemAdapter(Context context, ArrayList items, boolean manageMode) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.manageMode = manageMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	ViewHolder newHolder() {
		return new ViewHolder();
	}

	View row(View convertView, ViewGroup parent, String title, String date, boolean checked) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, parent, false);
			holder = newHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.date = (TextView) convertView.findViewById(R.id.item_date);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_check);
			// The holder is stored in the tag, so a recycled view skips the findViewById lookups
			// on the else branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(title);
		holder.date.setText(date);
		// Visibility and checked state are set on every call, because a recycled row may still
		// show the previous item's values.
		holder.checkBox.setVisibility(manageMode ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(checked);
		return convertView;
	}
}
