/*
 * Update prompt shown as a dialog. Confirm opens the download URL from AppConfig.updateConfig with
 * a VIEW intent and closes, back closes, and touch-downs outside the window bounds are consumed.
 */
package cn.talbenia.shanjian_v2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.talbenia.shanjian_v2.util.AppConfig;

import xt.com.sjsm.id20274.R;

/**
 * 应用更新提醒
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/*确认更新按钮*/
		case R.id.btn_commit:
			Intent intent=new Intent();
			intent.setAction("android.intent.action.VIEW");
			// Requires AppConfig.updateConfig to have been set by the splash task; the URL is
			// opened by whatever app handles VIEW.
			Uri url=Uri.parse(AppConfig.updateConfig.getUpdateInfo().downloadUrl);
			intent.setData(url);
			this.startActivity(intent);
			closeActivity(this);
			break;
		}
	}

	/* 判断touch事件是否在对话框之外 */
	private boolean isTouchOutside(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int slop = ViewConfiguration.get(getApplicationContext())
				.getScaledWindowTouchSlop();
		View decorView = getWindow().getDecorView();
		// A point is outside only beyond the window edge plus the touch slop; with width 500 and
		// slop 10, x 511 is outside and x 505 is not.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				closeActivity(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returns true for every key, so all key presses are consumed here.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only an ACTION_DOWN outside the window is consumed; all other events go to the
		// superclass.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isTouchOutside(event)) {
			/* 对话框屏蔽onTouch事件 */
			return true;
		}
		return super.onTouchEvent(event);
	}
}
