package cn.talbenia.shanjian_v2.activity;

/**
 * The server's answer to the push check could not be read; the config was, so the app goes on to
 * the main screen all the same.
 */
class ParseFailRunnable extends LoadSuccessRunnable {

	ParseFailRunnable(SplashActivity activity) {
		super(activity);
	}
}
