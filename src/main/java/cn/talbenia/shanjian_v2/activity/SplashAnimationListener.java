package cn.talbenia.shanjian_v2.activity;

import android.view.animation.Animation;

/**
 * 闪屏渐变动画: the fade runs while the config is read; the next screen is opened by the task's
 * result, not by the animation.
 */
class SplashAnimationListener implements Animation.AnimationListener {

	final SplashActivity activity;

	SplashAnimationListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
