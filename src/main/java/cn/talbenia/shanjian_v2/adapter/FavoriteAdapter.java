/*
 * Lists FavoriteItem rows through ItemAdapter's shared row layout, showing each item's title and
 * date and, in manage mode, its checked mark.
 */
package cn.talbenia.shanjian_v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.talbenia.shanjian_v2.bean.FavoriteItem;

import java.util.ArrayList;

/**
 * 收藏列表适配器
 */
public class FavoriteAdapter extends ItemAdapter {

	/**
	 * Plain list mode: check boxes stay hidden.
	 */
	public FavoriteAdapter(Context context, ArrayList items) {
		super(context, items, false);
	}

	public FavoriteAdapter(Context context, ArrayList items, boolean manageMode) {
		super(context, items, manageMode);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes the list holds only FavoriteItem objects; any other type throws
		// ClassCastException.
		FavoriteItem item = (FavoriteItem) items.get(position);
		return row(convertView, parent, item.title, item.dateTime, item.checked);
	}
}
