/*
 * Closes the about screen through its own closeActivity when a listened view is clicked, and
 * ignores any exception the close throws.
 */
package cn.talbenia.shanjian_v2.activity;

import android.view.View;

/**
 * 关于页面按钮的单击事件
 *
 */
class AboutClickListener implements View.OnClickListener{

	final AboutActivity activity;
	AboutClickListener(AboutActivity activity){
		this.activity=activity;
	}
	@Override
	public void onClick(View v) {
		try{
			activity.closeActivity(activity);
		}catch(Exception ex){
		}
	}
}
