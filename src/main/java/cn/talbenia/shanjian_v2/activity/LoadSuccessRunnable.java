package cn.talbenia.shanjian_v2.activity;

/**
 * 闪屏结束: on to the main screen, unless the user left the splash.
 */
class LoadSuccessRunnable implements Runnable {

	final SplashActivity activity;

	LoadSuccessRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.exitFlag) {
			activity.gotoMain();
		}
	}
}
