/*
 * Splash screen. It fades its layout in while a background task reads the bundled update.xml into
 * AppConfig.updateConfig. The task saves the parsed length limit and refresh interval to user
 * settings. If the network is up and push has not yet been recorded as open, it checks push status
 * and saves true on success. The result code picks a delayed runnable: success after 2000 ms, a
 * read or parse failure after a toast and 1500 ms, and a JSON failure after 2000 ms. Back sets
 * exitFlag and finishes.
 */
package cn.talbenia.shanjian_v2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import cn.talbenia.shanjian_v2.util.AppConfig;
import cn.talbenia.shanjian_v2.util.NetworkChecker;
import cn.talbenia.shanjian_v2.util.NetworkUtils;
import cn.talbenia.shanjian_v2.util.UpdateConfigParser;
import cn.talbenia.shanjian_v2.util.UserSettings;
import cn.talbenia.shanjian_v2.listener.DataCallback;
import cn.talbenia.shanjian_v2.listener.TaskManager;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

import xt.com.sjsm.id20274.R;

/**
 * 闪屏页
 */
public class SplashActivity extends BaseActivity implements DataCallback {

	/**
	 * Handler created on the main thread, which runs the delayed runnables.
	 */
	private Handler handler = new Handler();
	boolean exitFlag = false;
	/**
	 * Runs runInBackground once; startUpdateCheck ignores further starts while it runs.
	 */
	private TaskManager updateTask = new TaskManager();

	/**
	 * Opens the main screen, then closes the splash.
	 */
	final void gotoMain() {
		openActivity(MainActivity.class);
		closeActivity(this);
	}

	/**
	 * 开始检查版本更新
	 */
	public void startUpdateCheck() {
		if (!updateTask.isRunning()) {
			updateTask.start();
		}
	}

	@Override
	public void runInBackground(Handler handler) {
		Message msg = handler.obtainMessage();
		UserSettings userSettings = UserSettings
				.getInstance(this.getApplicationContext());
		try {
			// The parsed config is stored in a static field that later screens read, such as
			// UpdateActivity's download URL.
			InputStream stream = this.getResources().getAssets()
					.open("update.xml");
			UpdateConfigParser configParser = new UpdateConfigParser(stream);
			AppConfig.updateConfig = configParser;
			// Both values come from the parsed setting info and are saved to user settings so they
			// outlive this run.
			if (AppConfig.updateConfig != null) {
				/* 获取长度限制值,并持久保存下来 */
				userSettings.setLengthLimit(AppConfig.updateConfig.getSettingInfo().lengthLimit);
				/* 获取刷新间隔值,并持久保存下来 */
				userSettings.setRefreshInterval(AppConfig.updateConfig.getSettingInfo().refreshInterval);
			}

			/* 判断网络是否开通 */
			if (NetworkUtils.getInstance(getApplicationContext()).isConnected()) {
				/* 开始判断是否开通推送服务 */
				if (!userSettings.isPushOpened()) {
					/* 获取是否开通推送 */
					NetworkChecker checker = NetworkChecker.getInstance(this);
					// Once saved as true, push status is never checked again, because the outer
					// test skips the check.
					if (checker.checkPushOpened()) {
						/* 开通了，则持久保存 */
						userSettings.setPushOpened(true);
					}
				}
			}
			// Result codes: 0 means success, -1 means an IO, parser or SAX error, and -2 means a
			// JSON error.
			msg.what = 0;
		} catch (IOException e) {
			e.printStackTrace();
			msg.what = -1;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			msg.what = -1;
		} catch (SAXException e) {
			e.printStackTrace();
			msg.what = -1;
		} catch (JSONException e) {
			e.printStackTrace();
			msg.what = -2;
		}
		handler.sendMessage(msg);
	}

	@Override
	public void onBackgroundResult(Message msg) {
		switch (msg.what) {
		case 0:
			handler.postDelayed(new LoadSuccessRunnable(this),
					2000L);
			break;
		case -1:
			Toast.makeText(getApplicationContext(), "文件读取出错,无法进入应用",
					Toast.LENGTH_LONG).show();
			// A read failure shows a long toast, then runs its runnable after 1500 ms instead of
			// 2000.
			handler.postDelayed(new LoadFailRunnable(this), 1500);
			break;
		case -2:
			handler.postDelayed(new ParseFailRunnable(this),
					2000L);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 设置无标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above must run before setContentView, which the platform requires
		// for window features.
		View view = View.inflate(this, R.layout.start_activity, null);
		setContentView(view);

		// 渐变展示启动屏
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		animation.setAnimationListener(new SplashAnimationListener(this));
		view.startAnimation(animation);
		// The callback must be set before startUpdateCheck, so the result reaches
		// onBackgroundResult.
		updateTask.setCallback(this);
		this.startUpdateCheck();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The flag is set before finishing; any delayed runnable already posted still runs
			// later.
			exitFlag = true;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
