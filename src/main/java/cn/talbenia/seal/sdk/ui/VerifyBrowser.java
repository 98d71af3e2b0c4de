/*
 * An Activity that shows the verification page in a full-screen WebView. onCreate builds the
 * WebView, then posts the VERIFYDATA extra to the VERIFYAPP URL, or finishes when an extra is
 * missing or the network is down. The back key walks the WebView history first, and onPause and
 * onDestroy stop loading and tear the WebView down; onDestroy also closes the progress dialog.
 */
package cn.talbenia.seal.sdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.apache.http.util.EncodingUtils;

import cn.talbenia.seal.sdk.e.NetworkUtils;

public class VerifyBrowser extends Activity {
    private static final String TAG = VerifyBrowser.class.getSimpleName();
    ProgressDialog progressDialog;
    private WebView webView;
    private RelativeLayout rootLayout;

    /**
     * Builds the layout in code and installs it with setContentView; it must run before any use of
     * webView.
     */
    protected void setupWebView() {
        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = new WebView(this);
        rootLayout.addView(webView, params);
        setContentView(rootLayout);
        webView.setInitialScale(100);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(new VerifyWebViewClient(this));
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setOnTouchListener(new NoOpTouchListener(this));
        webView.setOnClickListener(new NoOpClickListener(this));
        webView.clearCache(true);
        progressDialog = ProgressDialog.show(this, null, "载入中...");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup the Activity Window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setupWebView();
        // setupWebView has already run, so onDestroy always has a webView to release even when
        // finishing here.
        if (!getIntent().hasExtra("VERIFYAPP") || !getIntent().hasExtra("VERIFYDATA")) {
            finish();
        } else {
            String url = getIntent().getExtras().getString("VERIFYAPP");
            String data = getIntent().getExtras().getString("VERIFYDATA");
            if (NetworkUtils.isNetworkAvailable(this)) {
                // Sends VERIFYDATA, converted to bytes by EncodingUtils, as the POST body to the
                // VERIFYAPP URL.
                webView.postUrl(url, EncodingUtils.getBytes(data, "base64"));
            } else {
                Toast.makeText(this, "network error!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (this.isFinishing()) {
            webView.stopLoading();
        }
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setVisibility(View.GONE);
        // The WebView is detached from its parent and emptied before destroy is called on it.
        if (rootLayout != null) {
            rootLayout.removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retval = true;
        // Back first moves through the WebView history; only when there is none does the default
        // handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
        } else {
            retval = super.onKeyDown(keyCode, event);
        }
        return retval;
    }

    @Override
    public void onPause() {
        // Loading stops early only when the activity is actually finishing, not on an ordinary
        // pause.
        if (this.isFinishing()) {
            webView.stopLoading();
        }
        super.onPause();
    }

}
