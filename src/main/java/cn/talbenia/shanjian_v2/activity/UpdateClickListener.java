/*
 * Click handler that opens UpdateActivity from the activity it was built with.
 */
package cn.talbenia.shanjian_v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * 新版本提示的确认按钮: opens the update screen.
 */
class UpdateClickListener implements View.OnClickListener {

	final Activity activity;

	UpdateClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The intent is built from the held activity, not from the clicked view's context.
		activity.startActivity(new Intent(activity, UpdateActivity.class));
	}
}
