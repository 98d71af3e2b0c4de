/*
 * Caches a list row's title, date and check box views for reuse.
 */
package cn.talbenia.shanjian_v2.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * 收藏列表行的视图
 */
public class ViewHolder {
	public TextView title;
	public TextView date;
	public CheckBox checkBox;
}
