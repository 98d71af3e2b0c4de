/*
 * A WebChromeClient for VerifyBrowser that keeps the browser it was made for and ignores page
 * progress.
 */
package cn.talbenia.seal.sdk.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient {

    final VerifyBrowser browser;

    BrowserChromeClient(VerifyBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
    }
}
