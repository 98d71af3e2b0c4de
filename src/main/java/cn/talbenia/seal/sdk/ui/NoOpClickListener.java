/*
 * A click listener for the WebView that does nothing and only keeps its VerifyBrowser.
 */
package cn.talbenia.seal.sdk.ui;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final VerifyBrowser browser;

    NoOpClickListener(VerifyBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        //do nothing
    }
}
