/*
 * Shows a web page whose title and address arrive in the starting Intent's STR_TITLE and STR_URL
 * extras. The WebView runs JavaScript, reads from the cache before the network, blocks network
 * images, and reports progress and errors through the loading and error views handed to its
 * clients. A popup menu from the right button offers refresh and a share panel that shares the
 * current page title and URL. Back first cancels a visible load, then steps back in WebView
 * history, then closes the screen.
 */
package cn.talbenia.shanjian_v2.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talbenia.shanjian_v2.adapter.ShareAdapter;
import cn.talbenia.shanjian_v2.bean.ShareItem;
import cn.talbenia.shanjian_v2.util.AppUtils;
import cn.talbenia.shanjian_v2.util.DialogUtils;
import cn.talbenia.shanjian_v2.util.PageWebViewClient;
import cn.talbenia.shanjian_v2.util.ProgressWebChromeClient;

import java.util.ArrayList;

import xt.com.sjsm.id20274.R;

public class DetailViewActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Built lazily on the first menu tap and reused afterwards.
	 */
	private PopupWindow menuPopup; //右侧按钮的菜单
	private View menuView;
	private TextView titleView;
	RelativeLayout loadingView;//页面载入区域
	LinearLayout shareView;//分享区域视图
	private LinearLayout errorView;//加载错误视图
	public WebView webView;
	/**
	 * Cached in onCreate before setContentView.
	 */
	private Resources resources;
	private String packageName;
	private Dialog shareDialog;
	private ShareAdapter shareAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		packageName = getPackageName();
		setContentView(R.layout.activity_detailview);
		initViews();
		loadPageFromIntent();
	}

	public void initViews() {
		loadingView = (RelativeLayout) findViewById(R.id.view_loading);
		errorView = (LinearLayout) findViewById(R.id.view_load_fail);
		titleView = (TextView) findViewById(R.id.textTitle);
		webView = (WebView) findViewById(R.id.mWebView);
		webView.getSettings().setJavaScriptEnabled(true); //设置webView属性
		// The chrome client receives the loading view, which onKeyDown uses to tell whether a page
		// is still loading.
		webView.setWebChromeClient(new ProgressWebChromeClient(loadingView));
		//优先使用缓存
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //以覆盖的形式显示
		// The page client receives the error view, the same view loadPageFromIntent shows for a
		// rejected URL.
		webView.setWebViewClient(new PageWebViewClient(this, webView, errorView));
		//关闭保存密码功能
		webView.getSettings().setSavePassword(false);
		//设置WebView不加载图片
		webView.getSettings().setBlockNetworkImage(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		shareView = (LinearLayout) inflater.inflate(R.layout.dialog_share, null);
		shareDialog = DialogUtils.createDialog(DetailViewActivity.this, shareDialog, shareView);
	}

	public void loadPageFromIntent() {
		Intent intent = this.getIntent();
		String title = intent.getStringExtra("STR_TITLE");
		String cUrl = intent.getStringExtra("STR_URL");
		titleView.setText(title);
		try {
			// checkUrl only gates loading: an empty result shows the error view, otherwise the
			// trimmed original extra is loaded, not checkUrl's result. Any exception is printed
			// and leaves the page blank.
			String requestUrl = AppUtils.checkUrl(cUrl);
			if (!"".equals(requestUrl)) {
				webView.loadUrl(cUrl.trim());
			} else {
				errorView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//点击事件
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			closeActivity(DetailViewActivity.this);
		}
		if (v.getId() == R.id.btn_menu) {
			showMenu(v);
		}

		//右侧菜单分享按钮点击事件
		if (v.getId() == R.id.btn_share) {
			// Share and refresh buttons exist only in the popup, so menuPopup is never null when
			// they fire.
			menuPopup.dismiss();
			GridView shareGridView = (GridView) shareView.findViewById(R.id.share_gridview);
			shareGridView.setOnItemClickListener(this);
			ArrayList shareItems = AppUtils.getShareItems(getApplicationContext());
			shareAdapter = new ShareAdapter(getApplicationContext(), shareItems);
			shareGridView.setAdapter(shareAdapter);
			shareDialog.show();
		}

		if (v.getId() == R.id.btn_refresh) {
			menuPopup.dismiss();
			String url = webView.getUrl();
			// Reload runs only once a page has a URL, so refreshing after a failed or skipped load
			// does nothing.
			if (url != null && !"".equals(url)) {
				webView.reload();
			}
		}

	}

	//右侧按钮菜单
	private void showMenu(View anchor) {
		if (menuPopup == null) {
			menuView = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.dialog_menu_right, null);
			menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// A background drawable is set alongside outside-touch so taps outside the popup close
			// it.
			menuPopup.setBackgroundDrawable(new BitmapDrawable());
			menuPopup.setOutsideTouchable(true);
			menuPopup.setFocusable(true);
			menuPopup.setTouchable(true);
			// First tap builds, wires and shows the menu in one step; later taps toggle it.
			menuPopup.showAsDropDown(anchor, 0, 0);
			Button btn_share = (Button) menuView.findViewById(R.id.btn_share);
			btn_share.setOnClickListener(this);
			//刷新
			Button btn_refresh = (Button) menuView.findViewById(R.id.btn_refresh);
			btn_refresh.setOnClickListener(this);
		} else {
			if (menuPopup.isShowing()) {
				menuPopup.dismiss();
			} else {
				menuPopup.showAsDropDown(anchor, 0, 0);
			}
		}
	}

	//分享点击监听事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
		String cUrl = webView.getUrl();
		String cTitle = webView.getTitle();
		ShareItem shareItem = (ShareItem) shareAdapter.getItem(position);
		if (cUrl != null && cTitle != null) {
			// The not-found title is blanked, so the share text becomes a newline followed by the
			// URL.
			if ("找不到网页".equals(cTitle)) {
				cTitle = "";
			}
			String shareText = cTitle + "\n" + cUrl;
			AppUtils.share(DetailViewActivity.this, shareItem, shareText);
		} else {
			showToast("内容未获取到，稍后重试！");
		}
	}


	/**
	 * 重写BACK键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Priority: a visible loading view is hidden and the load stopped, before history is
			// used. false is returned for every key.
			if (loadingView.isShown()) {
				loadingView.setVisibility(View.GONE);
				webView.stopLoading();
			} else if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				closeActivity(DetailViewActivity.this);
			}

		}
		return false;
	}

}
