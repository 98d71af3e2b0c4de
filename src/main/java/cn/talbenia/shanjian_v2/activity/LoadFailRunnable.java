package cn.talbenia.shanjian_v2.activity;

/**
 * 配置读取失败: closes the splash, and with it the app.
 */
class LoadFailRunnable implements Runnable {

	final SplashActivity activity;

	LoadFailRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.closeActivity(activity);
	}
}
