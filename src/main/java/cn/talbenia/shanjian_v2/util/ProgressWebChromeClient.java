package cn.talbenia.shanjian_v2.util;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Shows the loading view while a page loads and hides it at 100 %.
 */
public class ProgressWebChromeClient extends WebChromeClient {

	private final RelativeLayout loadingView;

	public ProgressWebChromeClient(RelativeLayout loadingView) {
		this.loadingView = loadingView;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		loadingView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
	}
}
