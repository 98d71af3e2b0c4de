/*
 * Lists saved favorites page by page from FavoriteDao, with a manage mode for checking and
 * deleting entries; a normal tap opens the entry in DetailViewActivity. loadPageCount sets
 * pageCount, pageIndex picks the page, and each taskManager run reads that page, merges it into
 * favorites on the handler's thread and reports whether more pages remain. onBackgroundResult
 * rebuilds the adapter for page 1 or refreshes it for later pages. Manage mode swaps the list to
 * checkedItems, and deletion resets to page 1 and reloads.
 */
package cn.talbenia.shanjian_v2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talbenia.shanjian_v2.adapter.FavoriteAdapter;
import cn.talbenia.shanjian_v2.bean.FavoriteItem;
import cn.talbenia.shanjian_v2.adapter.ViewHolder;
import cn.talbenia.shanjian_v2.database.FavoriteDao;
import cn.talbenia.shanjian_v2.listener.DataCallback;
import cn.talbenia.shanjian_v2.listener.TaskManager;
import cn.talbenia.shanjian_v2.util.AppConfig;
import cn.talbenia.shanjian_v2.view.ListLoadListener;
import cn.talbenia.shanjian_v2.view.XListView;

import java.util.ArrayList;

import xt.com.sjsm.id20274.R;

public class MyFavoriteActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DataCallback, ListLoadListener {

	private RelativeLayout loadingView;
	private TextView emptyText;
	private XListView favoriteList;
	private RelativeLayout deleteBar;
	private TaskManager taskManager = new TaskManager();

	/**
	 * 1-based page read by runInBackground; page 1 replaces favorites, higher pages append.
	 */
	private int pageIndex = 1;
	/**
	 * Shallow ArrayList clone of favorites, so it shares the FavoriteItem objects and checked
	 * flags set through it show in favorites too.
	 */
	private ArrayList checkedItems;
	private ArrayList favorites = new ArrayList();
	private FavoriteAdapter favoriteAdapter = null;
	private boolean manageMode = false;
	private Button manageButton;
	private String selectedIds = "";
	/**
	 * Total pages from loadPageCount; 0 when there are no favorites.
	 */
	private int pageCount = 0;
	private FavoriteDao favoriteDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myfavoritelist);
		initViews();
		loadPageCount();// 加载总页数
		if (!taskManager.isRunning()) {
			taskManager.start();
		}
	}

	public void initViews() {
		favoriteList = (XListView) findViewById(R.id.fav_list);
		// Pull refresh stays off; pull load is turned on only by onBackgroundResult when more
		// pages remain.
		favoriteList.setPullRefreshEnable(false);
		favoriteList.setPullLoadEnable(false);
		favoriteList.setXListViewListener(this);
		favoriteList.setOnItemClickListener(this);
		
		emptyText = (TextView) findViewById(R.id.warn_null_text);

		loadingView = (RelativeLayout) findViewById(R.id.loading);
		taskManager.setCallback(this);

		deleteBar = (RelativeLayout) findViewById(R.id.btnDelFav);
		manageButton = (Button) findViewById(R.id.btnFavManage);
	}

	@Override
	public void runInBackground(Handler handler) {
		Message msg = handler.obtainMessage();
		// 读取当前页的收藏数据
		ArrayList items = new ArrayList();
		try {
			favoriteDao = new FavoriteDao(getApplicationContext());
			// A failed read leaves items empty, so a result is still sent with nothing added.
			items = favoriteDao.getPage(pageIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final ArrayList page = items;
		// The lists that the adapter draws change on the main thread, before the result below.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Page 1 clears first so a reload replaces the list; in manage mode new rows also
				// go into checkedItems so the checkbox list grows with load-more.
				if (pageIndex <= 1) {
					favorites.clear();
				}
				if (page != null) {
					favorites.addAll(page);
					if (manageMode && checkedItems != null) {
						checkedItems.addAll(page);
					}
				}
			}
		});
		// More can load only if a list came back and this page is below pageCount; e.g. page 2 of
		// 3 enables pull load, page 3 of 3 disables it.
		boolean isPullLoad = items != null;
		// 判断是否还有“往后”的可加载数据
		if (pageIndex >= pageCount) {
			isPullLoad = false;
		}
		msg.what = 0;
		Bundle data = msg.getData();
		data.putBoolean("ISPULLLOAD", isPullLoad);
		data.putBoolean("ISGETINFOERROR", false);
		handler.sendMessage(msg);
	}

	@Override
	public void onBackgroundResult(Message msg) {
		switch (msg.what) {
		case 0:
			Bundle data = msg.getData();
			boolean isPullLoad = data.getBoolean("ISPULLLOAD");
			boolean isGetInfoError = data.getBoolean("ISGETINFOERROR");
			favoriteList.setPullLoadEnable(isPullLoad);
			// Page 1 gets a new adapter over favorites, which also replaces the checkedItems
			// adapter after a delete; later pages notify whichever adapter is current.
			if (pageIndex <= 1) {
				favoriteAdapter = new FavoriteAdapter(this, favorites);
				favoriteList.setAdapter(favoriteAdapter);
				favoriteAdapter.notifyDataSetChanged();
			} else {
				if (favoriteAdapter != null) {
					favoriteAdapter.notifyDataSetChanged();
				}
			}
			if (isGetInfoError) {
				showToast("错误");
			}
			break;
		default:
			break;
		}

		// These run for every result code, showing the empty text instead of the manage button
		// when no favorites are loaded.
		favoriteList.stopLoad();
		loadingView.setVisibility(View.GONE);
		if (favorites == null || favorites.size() < 1) {
			manageButton.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			manageButton.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取总页数
	 */
	public void loadPageCount() {
		favoriteDao = new FavoriteDao(getApplicationContext());
		try {
			int count = favoriteDao.count();
			// Ceiling division: with a page size of 10, 25 favorites give 3 pages and 20 give 2; a
			// count error keeps the previous pageCount.
			pageCount = count % AppConfig.pageSize == 0 ? 
			count /AppConfig.pageSize : count /AppConfig.pageSize + 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		if (!taskManager.isRunning()) {
			taskManager.start();
		}
	}

	@Override
	public void onLoadMore() {
		// pageIndex moves only when no run is active, so a load-more during a fetch is ignored
		// instead of skipping a page.
		if (!taskManager.isRunning()) {
			pageIndex ++;
			taskManager.start();
		}
	}

	@Override
	public void onClick(View v) {
		FavoriteDao dao;
		switch (v.getId()) {
		// 返回
		case R.id.btn_back:
			MyFavoriteActivity.this.closeActivity(this);
			break;
		case R.id.btnFavManage:
			// Entering manage mode clears every checked flag, so earlier selections don't carry
			// over.
			if (!manageMode) {
				for (int i = 0; i < favorites.size(); i++) {
					((FavoriteItem) favorites.get(i)).checked = false;
				}
				if (checkedItems != null) {
					checkedItems.clear();
				}
				// 复制一份列表用于管理模式
				checkedItems = (ArrayList) favorites.clone();
				favoriteAdapter = new FavoriteAdapter(this, checkedItems, true);
				favoriteList.setAdapter(favoriteAdapter);
				manageMode = true;
				deleteBar.setVisibility(View.VISIBLE);
				deleteBar.setAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.in_from_bottom));
				manageButton.setText(R.string.cancel);
				favoriteAdapter.notifyDataSetChanged();
			} else {
				favoriteAdapter = new FavoriteAdapter(this, favorites);
				favoriteList.setAdapter(favoriteAdapter);
				favoriteAdapter.notifyDataSetChanged();
				deleteBar.setVisibility(View.GONE);
				deleteBar.setAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.out_from_top));
				manageButton.setText(R.string.manage);
				manageMode = false;
			}
			break;
		case R.id.btnDelFav:
			selectedIds = "";
				
			// Checked ids are joined with a leading comma that substring(1) strips: ids 3 and 7
			// give ",3,7", then "3,7".
			for (int i = 0; i < checkedItems.size(); i++) {
				if (((FavoriteItem) checkedItems.get(i)).checked) {
					selectedIds += "," + ((FavoriteItem) checkedItems.get(i)).id;
				}
			}
			if (!"".equals(selectedIds) && selectedIds.length() > 0) {
				manageButton.setText(R.string.manage);
				
				dao = new FavoriteDao(getApplicationContext());
				try {
					// After the delete, manage mode ends, the count is recomputed and page 1
					// reloads, and its result swaps the adapter back to favorites.
					dao.deleteFavorites(selectedIds.substring(1, selectedIds.length()));
					deleteBar.setVisibility(View.GONE);
					manageMode = false;
					pageIndex = 1;
					loadPageCount();// 加载总页数
					if (!taskManager.isRunning()) {
						taskManager.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Shifted by one before indexing, so click position 1 reads element 0 of favorites or
		// checkedItems.
		position--;
		if (manageMode) {
			// paint the item checked, and refresh the list
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder.checkBox.isChecked()) {
				((FavoriteItem) checkedItems.get(position)).checked = false;
				holder.checkBox.setChecked(false);
			} else {
				((FavoriteItem) checkedItems.get(position)).checked = true;
				holder.checkBox.setChecked(true);
			}
			favoriteAdapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent(this, DetailViewActivity.class);
			intent.putExtra("STR_TITLE", ((FavoriteItem) favorites.get(position)).title);
			intent.putExtra("STR_URL", ((FavoriteItem) favorites.get(position)).url);
			startActivity(intent);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back hides a visible spinner first and closes the screen only when none is showing.
			if (loadingView.isShown()) {
				loadingView.setVisibility(View.GONE);
			} else {
				MyFavoriteActivity.this.closeActivity(this);
			}
		}
		return false;
	}
}
