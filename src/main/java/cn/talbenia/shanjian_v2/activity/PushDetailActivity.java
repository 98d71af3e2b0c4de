/*
 * Shows one pushed notification: the title and content URL come from the launching intent's extras
 * and are loaded into a WebView, and a failure view is shown when the URL is rejected. A lazily
 * built popup menu offers share and refresh. Share fills a grid dialog with share targets and
 * sends the page's current title and URL. Back first cancels a visible load, then walks the
 * WebView history, and finally opens MainActivity and closes this screen. A new intent rebuilds
 * the layout and views and reloads from the new extras.
 */
package cn.talbenia.shanjian_v2.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

/**
 * 消息推送-内容详情
 *
 */
public class PushDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	public WebView webView;
	RelativeLayout loadingView;
	private LinearLayout loadFailView;
	
	/**分享层*/
	private Dialog shareDialog;
	/**分享菜单项适配器*/
	private ShareAdapter shareAdapter;
	/**分享层布局*/
	LinearLayout shareView;
	/**菜单弹出层*/
	private PopupWindow menuPopup;
	private View menuView;
	private TextView titleView;
	private String packageName;
	private Resources resources;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources=getResources();
		packageName=getPackageName();
        // The layout and some view ids are looked up by resource name at runtime rather than
        // through R constants.
        setContentView(resources.getIdentifier("activity_push_detail", "layout", packageName));
        initViews();
        loadPage();
	}
	
	/**查看菜单项*/
	private void showMenu(View menuButton){
		// On the first call the popup is built, shown, and its two buttons are wired to this
		// activity; later calls only toggle it between shown and dismissed.
		if(menuPopup==null){
			menuView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_menu_right, null);
			menuPopup=new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			menuPopup.setBackgroundDrawable(new BitmapDrawable());
			menuPopup.setOutsideTouchable(true);
			menuPopup.setFocusable(true);
			menuPopup.setTouchable(true);
			menuPopup.showAsDropDown(menuButton,0,0);
			Button shareButton=(Button)menuView.findViewById(R.id.btn_share);
			shareButton.setOnClickListener(this);
			Button refreshButton=(Button)menuView.findViewById(R.id.btn_refresh);
			refreshButton.setOnClickListener(this);
		}else{
			if(menuPopup.isShowing()){
				menuPopup.dismiss();
			}else{
				menuPopup.showAsDropDown(menuButton,0,0);
			}
		}
	}
	
	
	public void initViews(){
		/*加载视图*/
		loadingView=(RelativeLayout)findViewById(R.id.view_loading);
		loadFailView=(LinearLayout)findViewById(R.id.view_load_fail);
		/*内容页标题*/
		titleView=(TextView)findViewById(resources.getIdentifier("push_title", "id", packageName));
		/*内容页视图*/
		webView=(WebView)findViewById(resources.getIdentifier("push_webView", "id", packageName));
		webView.getSettings().setJavaScriptEnabled(true);
		// Page progress drives the loading view, and the page client is given the fail view so it
		// can reveal it.
		webView.setWebChromeClient(new ProgressWebChromeClient(loadingView));
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new PageWebViewClient(this,webView, loadFailView));
		webView.getSettings().setSavePassword(false);
		// Network images are blocked, so pages load without remote pictures.
		webView.getSettings().setBlockNetworkImage(true);
		/*以下定义分享视图*/
		LayoutInflater factory=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shareView=(LinearLayout)factory.inflate(R.layout.dialog_share, null);
		// The dialog wraps the inflated share layout; its grid is filled only when share is
		// clicked.
		shareDialog=DialogUtils.createDialog(this,shareDialog,shareView);
	}
	
	public void loadPage(){
		/*接收传递过来的参数*/
		Intent intent=getIntent();
		String title=intent.getStringExtra("notification_title");
		String contentUrl=intent.getStringExtra("notification_content");//接受的参数是URL（推送的内容）
		titleView.setText(title);
		try {
			// An empty result from checkUrl means the URL was rejected, so the fail view is shown
			// instead of loading; an accepted URL is trimmed before loading.
			if(!"".equals(AppUtils.checkUrl(contentUrl))){
				webView.loadUrl(contentUrl.trim());
			}else{
				loadFailView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View view) {
		//点击退出按钮
		if (view.getId() == R.id.btn_push_back) {
			// The separate ifs below each test the id independently, so one click runs only the
			// branch for its button.
			startActivity(new Intent(this, MainActivity.class));
			PushDetailActivity.this.closeActivity(this);
		}
		//点击菜单
		if(view.getId()==R.id.btn_menu){
			this.showMenu(view);
		}
		//点击分享按钮
		if (view.getId()==R.id.btn_share) {
			// The share button exists only inside the popup, so menuPopup has been built by the
			// time this runs.
			menuPopup.dismiss();
			GridView shareGridView=(GridView)shareView.findViewById(R.id.share_gridview);
			shareGridView.setOnItemClickListener(this);
			ArrayList<ShareItem> itemArrayList=AppUtils.getShareItems(getApplicationContext());
			// A new adapter is built on every share click and kept in the field, because
			// onItemClick reads the tapped item from it.
			shareAdapter=new ShareAdapter(getApplicationContext(), itemArrayList);
			shareGridView.setAdapter(shareAdapter);
			shareDialog.show();
		}
		//点击刷新
		if (view.getId()==R.id.btn_refresh) {
			menuPopup.dismiss();
			String url=webView.getUrl();
			// Reload runs only once a page URL exists; with nothing loaded, refresh does nothing.
			if(!(url==null||"".equals(url))){
				webView.reload();
			}
		}

	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		/*关闭分享视图*/
		if(shareDialog!=null&&shareDialog.isShowing()){
			shareDialog.dismiss();
		}
		String shareUrl=webView.getUrl();
		String shareTitle=webView.getTitle();
		// If either the URL or the title is still null, a toast is shown and nothing is shared.
		ShareItem item=(ShareItem) shareAdapter.getItem(position);
		if(shareUrl==null||shareTitle==null){
  		 	showToast("内容未获取到，稍后重试！");
  		 	return;
  		 }
		/*定义分享的内容*/
		StringBuilder content=new StringBuilder();
		// The text is the title, a newline and the URL, so title T with URL U becomes "T\nU"; a
		// title equal to the not-found page text becomes empty, giving "\nU".
		content.append(shareTitle.equals("找不到网页")?"":shareTitle).append("\n").append(shareUrl);
		AppUtils.share(PushDetailActivity.this,item, content.toString());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled in three steps: a visible loading view is hidden and the load is
			// stopped, else WebView history is walked back, else the main screen opens and this
			// one closes.
			if(loadingView.isShown()){
				loadingView.setVisibility(View.GONE);
				webView.stopLoading();
			}else if (webView != null && webView.canGoBack()) { 
				webView.goBack();
			} else {
				startActivity(new Intent(this, MainActivity.class));
				this.closeActivity(this);
			}
		}
		// Returns false without calling super for every key, so the superclass's own key handling
		// does not run here.
		return false;
		
	}


	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come before loadPage, which reads the title and URL extras from
		// getIntent.
		setIntent(intent);
		resources=getResources();
		packageName=getPackageName();
        setContentView(resources.getIdentifier("activity_push_detail", "layout", packageName));
        initViews();
        loadPage();
	}
}
