package cn.talbenia.shanjian_v2.util;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Lets images load once a page is done, and shows the fail view in place of the WebView when a
 * page can't be loaded.
 */
public class PageWebViewClient extends WebViewClient {

	private final WebView webView;
	private final LinearLayout failView;

	public PageWebViewClient(Activity activity, WebView webView, LinearLayout failView) {
		this.webView = webView;
		this.failView = failView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		webView.getSettings().setBlockNetworkImage(false);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		webView.setVisibility(View.GONE);
		failView.setVisibility(View.VISIBLE);
	}
}
