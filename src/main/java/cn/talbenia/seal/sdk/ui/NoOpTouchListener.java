/*
 * A touch listener for the WebView that returns false, so the WebView still handles every touch
 * itself.
 */
package cn.talbenia.seal.sdk.ui;

import android.view.MotionEvent;
import android.view.View;

class NoOpTouchListener implements View.OnTouchListener {
    final VerifyBrowser browser;

    NoOpTouchListener(VerifyBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //do nothing
        return false;
    }
}
