/*
 * Base for screens. Each screen registers itself on the shared ActivityStack when created, so
 * closeActivity and exitApp can pop one screen or finish them all. It also wraps starting an
 * activity and showing short toasts.
 */
package cn.talbenia.shanjian_v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 所有页面的基类: every screen is pushed on the ActivityStack, so the app can close them all.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pushed after super.onCreate, so a screen joins the stack only once the platform has
		// created it.
		ActivityStack.getInstance().pushActivity(this);
	}

	/** 关闭页面 */
	public void closeActivity(Activity activity) {
		ActivityStack.getInstance().popActivity(activity);
	}

	/** 退出应用 */
	public void exitApp() {
		ActivityStack.getInstance().finishAllActivities();
	}

	public void openActivity(Class<?> target) {
		startActivity(new Intent(this, target));
	}

	public void showToast(String text) {
		// The application context is used, so the toast does not hold on to this screen.
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}
}
