package cn.talbenia.shanjian_v2.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框: a spinner with a message that the user can't cancel.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setCancelable(false);
	}
}
