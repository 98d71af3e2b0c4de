/*
 * A WebViewClient for VerifyBrowser that ends the browser's loading dialog once the page is done.
 */
package cn.talbenia.seal.sdk.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class VerifyWebViewClient extends WebViewClient {

    final VerifyBrowser browser;

    VerifyWebViewClient(VerifyBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (browser.progressDialog != null && browser.progressDialog.isShowing()) {
            browser.progressDialog.dismiss();
        }
    }
}
