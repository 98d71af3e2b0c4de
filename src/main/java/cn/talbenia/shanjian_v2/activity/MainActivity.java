/*
 * Hosts a WebView whose start page comes from a bundled update.xml, with a bottom menu dialog for
 * favoriting, sharing, refreshing, settings, about and exit. Startup queues the loading tag on
 * taskManager, runInBackground answers the current tag with a what code, and onBackgroundResult
 * turns that code into view changes. A 0 result loads mainUrl and, when online, queues the update
 * tag, whose 10 or -10 result opens UpdateActivity or may offer a confirm dialog. The connectivity
 * receiver registered in onCreate is unregistered in onDestroy, and onStart/onStop report the
 * activity to the Baidu push client.
 */
package cn.talbenia.shanjian_v2.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.talbenia.seal.sdk.openapi.ApiKeyChecker;
import cn.talbenia.shanjian_v2.bean.FavoriteItem;
import cn.talbenia.shanjian_v2.adapter.ShareAdapter;
import cn.talbenia.shanjian_v2.bean.ShareItem;
import cn.talbenia.shanjian_v2.database.DatabaseHelper;
import cn.talbenia.shanjian_v2.database.FavoriteDao;
import cn.talbenia.shanjian_v2.listener.DataCallback;
import cn.talbenia.shanjian_v2.listener.TaskManager;
import cn.talbenia.shanjian_v2.util.AppConfig;
import cn.talbenia.shanjian_v2.util.AppUtils;
import cn.talbenia.shanjian_v2.util.DialogUtils;
import cn.talbenia.shanjian_v2.util.NetworkChecker;
import cn.talbenia.shanjian_v2.util.NetworkUtils;
import cn.talbenia.shanjian_v2.util.PageWebViewClient;
import cn.talbenia.shanjian_v2.util.ProgressWebChromeClient;
import cn.talbenia.shanjian_v2.util.UpdateConfigParser;
import cn.talbenia.shanjian_v2.view.ConfirmDialog;

import com.baidu.android.pushservice.PushManager;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import xt.com.sjsm.id20274.R;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, DataCallback {

	private WebView webView;
	private GridView shareGridView;
	/**
	 * Holds the string task tags that runInBackground reads; onCreate registers this activity as
	 * its callback before adding the first tag.
	 */
	private TaskManager taskManager = new TaskManager();

	RelativeLayout loadingView, netDetectionBar;
	public LinearLayout loadFailView;
	LinearLayout bottomMenuBar, shareDialogView;
	private Dialog menuDialog, shareDialog;
	private ShareAdapter shareAdapter;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always falls outside the two-second window.
	 */
	private long lastBackPressTime;
	/**
	 * Start page, set by the loading task; the load-fail retry also uses it when the WebView has
	 * no URL yet.
	 */
	private String mainUrl;

	private ArrayList shareTargets;
	private NetworkChangeReceiver networkReceiver;

	/**
	 * Both tags are matched case-insensitively in runInBackground: the loading tag reads the start
	 * page, the update tag compares config versions.
	 */
	private String updateTag = "TAG_UPDATE";
	private String loadingTag = "TAG_LOADING_MAINPAGE";

	/**
	 * 执行底部菜单的动作
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		String url = webView.getUrl();
		String title = webView.getTitle();
		switch (id) {
		case R.id.net_detection_bar:
			Intent intent = null;
			// Newer platforms open the general settings screen; up to GINGERBREAD_MR1 the wireless
			// settings activity is named explicitly.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				intent = new Intent(
						Settings.ACTION_SETTINGS);
			} else {
				intent = new Intent();
				ComponentName component = new ComponentName("com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setComponent(component);
				intent.setAction("android.intent.action.VIEW");
			}
			startActivity(intent);
			break;
		case R.id.view_load_fail:
			// Retry does nothing offline; online it shows the spinner and WebView again, then
			// reloads the failed page or, if none was loaded, the start page.
			if (NetworkUtils.getInstance(getApplicationContext()).isConnected()) {
				loadingView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.VISIBLE);
				loadFailView.setVisibility(View.GONE);
				if (url != null && !"".equals(url)) {
					// 重新加载当前网页
					webView.reload();
				} else {
					// 加载首页
					webView.loadUrl(mainUrl);
				}
			}
			break;
		case R.id.bMenu_fav:
			// Only a page with both a non-empty URL and title is stored; the menu is dismissed
			// either way.
			if (url != null && title != null && !"".equals(url) && !"".equals(title)) {
				try {
					FavoriteItem fi = new FavoriteItem();
					fi.url = url;
					fi.title = title;
					SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
					fi.dateTime = format.format(new Date());
					long i = new FavoriteDao(getApplicationContext()).addFavorite(fi);
					// A -1 from addFavorite is read as the page already being saved; any exception
					// gives the failure toast.
					if(i == -1){
						showToast("您已收藏过！");
					}else{
						showToast("收藏成功！");
					}
				} catch (Exception e){
					showToast("收藏失败！");
				}
			}
			menuDialog.dismiss();
			break;
		case R.id.bMenu_share:
			menuDialog.dismiss();
			// Targets and adapter are rebuilt on each open, and onItemClick reads the clicked
			// target from this adapter.
			shareTargets = AppUtils
					.getShareItems(getApplicationContext());
			shareAdapter = new ShareAdapter(
					getApplicationContext(), shareTargets);
			shareGridView.setAdapter(shareAdapter);
			shareDialog.show();
			break;
		case R.id.bMenu_about:
			menuDialog.dismiss();
			startActivity(new Intent(this, AboutActivity.class));
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.bMenu_setting:
			menuDialog.dismiss();
			startActivity(new Intent(this, SettingActivity.class));
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;
		case R.id.bMenu_refresh:
			menuDialog.dismiss();
			if (NetworkUtils.getInstance(getApplicationContext()).isConnected()){
				// 加载当前网页
				webView.reload();
			}else {
				showToast(R.string.net_connect_error);
			}
			break;
		case R.id.bMenu_exit:
			menuDialog.dismiss();
			exitApp();
			break;
		case R.id.bMenu_cancel:
			menuDialog.dismiss();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ApiKeyChecker.getInstance(this).checkApiKey();
		initViews();

		registerPushService();

		DatabaseHelper.getInstance(getApplicationContext());

		// The WebView stays hidden behind the spinner until the loading task reports 0.
		loadingView.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
		taskManager.setCallback(this);
		taskManager.addTask(loadingTag);
		ensureTaskRunning();
		// 注册网络状态广播接收器
		networkReceiver = new NetworkChangeReceiver(this);
		IntentFilter networkIntent = new IntentFilter();
		networkIntent.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, networkIntent);
	}

	/**
	 * 注册百度推送服务
	 */
	public void registerPushService() {
		// 通过AndroidManifest.xml的meta-data获取api-key值
		String apiKey = AppUtils.getMetaData(this, "api_key");
		//启动百度推送服务
		PushManager.startWork(getApplicationContext(), 0,
				apiKey);
	}

	/**
	 * 初始化主要的显示组件
	 */
	public void initViews() {
		loadingView = (RelativeLayout) this
				.findViewById(R.id.view_loading);
		loadFailView = (LinearLayout) this
				.findViewById(R.id.view_load_fail);

		// 网络监测提示的一个bar, 点击跳转到系统设置界面
		netDetectionBar = (RelativeLayout) findViewById(R.id.net_detection_bar);
		netDetectionBar.setOnClickListener(this);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both dialogs are inflated without a parent and wrapped by DialogUtils; the grid lives
		// inside the share dialog, so its clicks arrive in onItemClick.
		bottomMenuBar = (LinearLayout) inflater.inflate(
				R.layout.new_bottom_menubar, null);
		menuDialog = DialogUtils.createDialog(this, menuDialog,
				bottomMenuBar);

		shareDialogView = (LinearLayout) inflater.inflate(
				R.layout.dialog_share, null);
		shareDialog = DialogUtils.createDialog(this, shareDialog,
				shareDialogView);
		shareGridView = (GridView) shareDialogView
				.findViewById(R.id.share_gridview);
		shareGridView.setOnItemClickListener(this);

		webView = (WebView) findViewById(R.id.webView);

		String ua = webView.getSettings().getUserAgentString();
		// A platform user agent X becomes "X; knetapp".
		webView.getSettings().setUserAgentString(ua + "; knetapp");
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setBuiltInZoomControls(true); // 设置内置的缩放控件
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webView.getSettings().setJavaScriptEnabled(true); // 启用JavaScript
		// The spinner goes to the chrome client and the fail view to the page client, so both
		// views also change outside this class.
		webView.setWebChromeClient(new ProgressWebChromeClient(
				loadingView)); // 设置WebChromeClient类
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条覆盖在内容之上
		
		webView.getSettings().setBlockNetworkImage(true);
		webView.setWebViewClient(new PageWebViewClient(this, webView,
				loadFailView));
		webView.getSettings().setSavePassword(false);
	}

	/**
	 * 获取页面信息和版本升级信息 并处理
	 * 
	 * @param handler
	 */
	@Override
	public void runInBackground(Handler handler) {
		String type = "";
		Message msg = handler.obtainMessage();
		Object task = taskManager.currentTask();
		if (task != null)
			type = (String) task;
		else {
			// With no queued task a -1 is sent here, and the run ends.
			msg.what = -1;
			handler.sendMessage(msg);
			return;
		}

		if (loadingTag.equalsIgnoreCase(type)) {
			try {
				// The parsed config is cached in AppConfig, so later loading runs skip reopening
				// update.xml.
				if (AppConfig.updateConfig == null) {
					InputStream input = getResources().getAssets()
							.open("update.xml");
					AppConfig.updateConfig = new UpdateConfigParser(input);
				}
				mainUrl = AppConfig.updateConfig.getConfig().url;
				// An empty start URL counts as failure, like a parse error: both send -1, which
				// shows the fail view.
				if ("".equals(mainUrl)) {
					msg.what = -1;
				} else {
					msg.what = 0;
				}
			} catch (Exception e) {
				msg.what = -1;
			}
		} else if (updateTag.equalsIgnoreCase(type)) {
			try {
				// After NetworkChecker.check, a bundled config version below
				// AppConfig.remoteConfigVersion sends 10, otherwise -10; e.g. local 3 and remote 4
				// give 10. An exception sends -2, which only hides the spinner and fail view.
				NetworkChecker.getInstance(this).check();
				if(AppConfig.updateConfig.getConfig().version < AppConfig.remoteConfigVersion){
					msg.what = 10;
				}else{
					msg.what = -10;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = -2;
			}
		}
		handler.sendMessage(msg);
	}

	/**
	 * 启动后台任务
	 */
	public void ensureTaskRunning() {
		// Start is skipped while taskManager reports running, so calling this after each addTask
		// does not start it twice.
		if (!taskManager.isRunning()) {
			// 启动后台线程，获取页面的信息
			taskManager.start();
		}
	}

	/**
	 * 处理异步获取数据任务完成时的操作
	 */
	@Override
	public void onBackgroundResult(Message msg) {
		// Codes: -1 load failure, 0 start page ready, -2 update check error, 10 newer remote
		// config, -10 no newer config, 2 exits the app.
		switch (msg.what) {
		case -2:
			loadingView.setVisibility(View.GONE);
			loadFailView.setVisibility(View.GONE);
			break;
		case -1:
			loadingView.setVisibility(View.GONE);
			webView.setVisibility(View.GONE);
			loadFailView.setVisibility(View.VISIBLE);
			break;
		case 2:
			exitApp();
			break;
		case 0:
			loadingView.setVisibility(View.GONE);
			loadFailView.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl(mainUrl);
			// This is the only place the update tag is queued, so an offline start never checks
			// for updates.
			if (NetworkUtils.getInstance(getApplicationContext())
					.isConnected()) {
				// 检测新版本更新
				taskManager.addTask(updateTag);
				ensureTaskRunning();
			}
			break;
		case 10:
			startActivity(new Intent(this, UpdateActivity.class));
			break;
		case -10:
			// Even without a newer config, an installed version code below
			// AppConfig.latestVersionCode offers an update; e.g. installed 5 and latest 6 shows
			// the dialog.
			if (AppUtils.getVersionCode(getApplicationContext()) < AppConfig.latestVersionCode) {
				try {
					new ConfirmDialog(this, R.string.notification,
							R.string.have_a_new_version, R.string.confirm,
							R.string.cancel, new UpdateClickListener(this),
							null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销网络状态变化广播接收器
		if (networkReceiver != null) {
			unregisterReceiver(networkReceiver);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (shareDialog != null) {
			if (shareDialog.isShowing()) {
				shareDialog.dismiss();
			}
		}
		String url = webView.getUrl();
		String title = webView.getTitle();		
		ShareItem shareItem = (ShareItem) shareAdapter.getItem(position);
		if (url != null && title != null) {
			// A title equal to the not-found page title is dropped, leaving a newline and the URL;
			// otherwise title T and URL U give "T\nU".
			if ("找不到网页".equals(title)) {
				title = "";
			}
			title = title + "\n" + url;
			AppUtils.share(this, shareItem, title);
		} else {
			showToast("内容未获取到，稍后重试！");
		}
	}

	/**
	 * 响应 back 按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first cancels a load in progress, then steps back in WebView history (hiding the
		// fail view if shown), and only with no history falls to the double-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loadingView.isShown()) {
				loadingView.setVisibility(View.GONE);
				webView.stopLoading();
			}

			else if (webView != null && webView.canGoBack()) {

				// 判断是否错误页面
				if (!loadFailView.isShown()) {
					webView.goBack();// 返回前一个页面
				}

				else {
					webView.goBack();
					loadFailView.setVisibility(View.GONE);
				}
			} else if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
				// 两秒内再次按返回键才退出
				showToast(R.string.exit_text);
				lastBackPressTime = System.currentTimeMillis();
			} else
				try {
					exitApp();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuDialog != null) {
				if (menuDialog.isShowing()) {
					menuDialog.dismiss();
				} else {
					menuDialog.show();
				}
			} else {
				menuDialog.show();
			}
		}
		// False is returned for every key, including back and menu after they are handled here.
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	/**
	 * 通知百度推送客户端页面已启动
	 */
	@Override
	public void onStart() {
		super.onStart();
		PushManager.activityStarted(this);
	}

	/**
	 * 通知百度推送客户端页面已停止
	 */
	@Override
	public void onStop() {
		super.onStop();
		PushManager.activityStoped(this);
	}
}
