/*
 * Two-button dialog built and shown in one step from resource ids, with the title, message and
 * button texts as string resources. Both buttons route to this class's onClick, which runs the
 * matching listener and then dismisses. Back runs the cancel listener passed as backListener
 * instead.
 */
package cn.talbenia.shanjian_v2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import xt.com.sjsm.id20274.R;

/**
 * 确认对话框: shows itself as soon as it is built; either button closes it after its listener ran.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private final View.OnClickListener confirmListener, cancelListener;

	public ConfirmDialog(Context context, int title, int message, int confirmText, int cancelText,
			View.OnClickListener confirmListener, View.OnClickListener cancelListener,
			DialogInterface.OnCancelListener backListener) {
		super(context);
		this.confirmListener = confirmListener;
		this.cancelListener = cancelListener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.confirm_title)).setText(title);
		((TextView) findViewById(R.id.confirm_message)).setText(message);
		Button confirm = (Button) findViewById(R.id.btn_confirm);
		confirm.setText(confirmText);
		confirm.setOnClickListener(this);
		Button cancel = (Button) findViewById(R.id.btn_cancel);
		cancel.setText(cancelText);
		cancel.setOnClickListener(this);
		setOnCancelListener(backListener);
		// Shown from the constructor, so callers only need to create it.
		show();
	}

	@Override
	public void onClick(View v) {
		// Any view id other than btn_confirm counts as cancel.
		View.OnClickListener listener = v.getId() == R.id.btn_confirm ? confirmListener : cancelListener;
		if (listener != null) {
			listener.onClick(v);
		}
		// Dismissed even when the listener is null. Dismissing does not call backListener, which
		// runs only when the dialog is cancelled.
		dismiss();
	}
}
