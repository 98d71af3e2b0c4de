/*
 * Lists stored push messages page by page from a local database through a background task.
 * runInBackground reads one page and posts the list change to the handler's thread, then sends a
 * result message. onBackgroundResult rebinds or refreshes the adapter, toggles pull-to-load, and
 * shows either the manage button or the empty text. Manage mode swaps in a checkbox adapter over a
 * shallow copy of the list. Delete joins the checked ids, removes them, recounts pages and reloads
 * from page 1. pageIndex, pageCount and messageList are state shared by all of these.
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

import cn.talbenia.shanjian_v2.adapter.MessageAdapter;
import cn.talbenia.shanjian_v2.adapter.MessageViewHolder;
import cn.talbenia.shanjian_v2.bean.PushMessage;
import cn.talbenia.shanjian_v2.util.AppConfig;
import cn.talbenia.shanjian_v2.database.PushMessageDao;
import cn.talbenia.shanjian_v2.listener.DataCallback;
import cn.talbenia.shanjian_v2.listener.TaskManager;
import cn.talbenia.shanjian_v2.view.ListLoadListener;
import cn.talbenia.shanjian_v2.view.XListView;

import java.util.ArrayList;

import xt.com.sjsm.id20274.R;

/**
 * 消息推送-历史记录
 */
public class PushHistoryActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,DataCallback,ListLoadListener{

	/**推送消息的加载视图*/
	private RelativeLayout loadingView;
	/**内容为空时的显示文本*/
	private TextView emptyTextView;
	/**推送消息列表*/
	private XListView listView;
	/**批量操作按钮条*/
	private RelativeLayout bottomBar;
	/**选中的消息*/
	private ArrayList selectedMessages;
	/**管理按钮*/
	private Button manageButton;
	/**
	 * Total page count, set only by updatePageCount; onCreate calls that before the first load so
	 * the pull-to-load check can use it.
	 */
	private int pageCount;
	/**
	 * 1-based; page 1 means the list is rebuilt from scratch.
	 */
	private int pageIndex=1;
	/**
	 * Backs the normal-mode adapter; it is filled only on the handler's thread.
	 */
	private ArrayList messageList=new ArrayList();
	private TaskManager pageLoader=new TaskManager();
	private MessageAdapter messageAdapter=null;
	/**是否处于批量管理模式中*/
	private boolean manageMode=false;
	/**被选中的*/
	private String selectedIds="";
	
	public void initViews(){
		listView=(XListView) findViewById(R.id.pMess_list);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		emptyTextView=(TextView)findViewById(R.id.warn_null_text);
		loadingView=(RelativeLayout) findViewById(R.id.loading);
		// The callback must be set here, before loadData starts the task.
		pageLoader.setCallback(this);
		bottomBar=(RelativeLayout)findViewById(R.id.btnDel);
		manageButton=(Button)findViewById(R.id.btnMsgManage);
	}
	
	/**
	 * Runs off the UI thread; messageList, which the adapter reads, changes on the main thread. The
	 * reply always reports no error.
	 */
	@Override
	public void runInBackground(Handler handler) {
		Message msg=handler.obtainMessage();
		ArrayList messages=new ArrayList();
		/*先从数据库中读取数据*/
		try {
			// If getPage throws, messages stays an empty list, not null, so the load still counts
			// as successful.
			messages=new PushMessageDao(getApplicationContext()).getPage(pageIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		final ArrayList page=messages;
		// The posted runnable is queued on the same handler before the result message, so the list
		// is updated before onBackgroundResult rebinds the adapter.
		handler.post(new Runnable() {
			@Override
			public void run() {
				/*如果是第一页*/
				if(pageIndex<=1){
					/*便于下拉刷新*/
					messageList.clear();
				}
				if(page!=null){
					messageList.addAll(page);
					/*批量管理模式中*/
					if(manageMode&&selectedMessages!=null){
						// In manage mode, newly loaded messages are added to the selection copy
						// too, so they appear in the checkbox list.
						selectedMessages.addAll(page);
					}
				}
			}
		});
		// Loading more is allowed only when the page read returned a list and pages remain; with
		// pageCount 3, pageIndex 3 gives false, and with no messages pageCount is 0, so page 1
		// gives false.
		boolean canLoad=false;
		if(messages!=null){
			/*加载成功*/
			canLoad=true;
		}else{
			/*加载失败*/
			canLoad=false;
		}
		/*判断是否允许上拉*/
		canLoad=pageIndex>=pageCount?false:canLoad;
		msg.what=0;
		Bundle bundle=msg.getData();
		bundle.putBoolean("ISPULLLOAD", canLoad);
		bundle.putBoolean("ISGETINFOERROR", false);
		handler.sendMessage(msg);
	}

	@Override
	public void onBackgroundResult(Message msg) {
		switch (msg.what) {
			case 0:
				Bundle bundle=msg.getData();
				boolean enable=bundle.getBoolean("ISPULLLOAD");
				boolean isError=bundle.getBoolean("ISGETINFOERROR");
				listView.setPullLoadEnable(enable);
				/*指定适配器*/
				if(pageIndex<=1){
					// Page 1 always gets a new normal-mode adapter over messageList, so a reload
					// after deletion leaves the checkbox view behind.
					messageAdapter=new MessageAdapter(this, messageList);
					listView.setAdapter(messageAdapter);
					messageAdapter.notifyDataSetChanged();
				}else{
					if(messageAdapter!=null){
						messageAdapter.notifyDataSetChanged();
					}
				}
				if(isError){
					showToast("错误");
				}
				break;
		}
		// Runs for every result message, so the list's load indicator always stops.
		listView.stopLoad();
		/*隐藏加载图标*/
		loadingView.setVisibility(View.GONE);
		// The manage button is shown only when at least one message is listed.
		if(messageList==null||messageList.size()<1){
			/*无记录*/
			this.manageButton.setVisibility(View.GONE);
			this.emptyTextView.setVisibility(View.VISIBLE);
		}else{
			this.manageButton.setVisibility(View.VISIBLE);
			this.emptyTextView.setVisibility(View.GONE);
		}

	}

	/**加载推送消息数据*/
	public void loadData(){
		// A start request made while a load is running is dropped, not queued.
		if(!pageLoader.isRunning()){
			/*本地保存的按第一页请求*/
			pageLoader.start();
		}
	}
	
	@Override
	public void onRefresh() {
		/*下拉刷新*/
		pageIndex=1;
		if(!pageLoader.isRunning()){
			/*本地保存的按第一页请求*/
			pageLoader.start();
		}
	}

	/**
	 * pageIndex goes up only when a load starts; a call while a load is running is ignored.
	 */
	@Override
	public void onLoadMore() {
		/*上拉加载下一页*/
		if(!pageLoader.isRunning()){
			pageIndex++;
			pageLoader.start();
		}
	}
	
	/**更新页数*/
	public void updatePageCount(){
		int totalCount=0;
		PushMessageDao dao=new PushMessageDao(getApplicationContext());
		try {
			totalCount=dao.count();
			// Ceiling division: with a page size of 10, 25 messages give 3 pages, 20 give 2 and 0
			// give 0; if count throws, pageCount keeps its old value.
			pageCount=totalCount%AppConfig.pageSize==0?totalCount/AppConfig.pageSize:(totalCount/AppConfig.pageSize+1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.closeActivity(this);
			break;
		/*管理按钮*/
		case R.id.btnMsgManage:
			// Every selected flag is cleared before copying. The copy is shallow, so messageList
			// and selectedMessages share the same PushMessage objects and the same flags.
			if(!manageMode){
				/*显示删除按钮*/
				for (int i = 0; i < messageList.size(); i++) {
					((PushMessage)messageList.get(i)).selected=false;
				}
				if(selectedMessages!=null){
					selectedMessages.clear();
				}
				// The old selection list is emptied before the field is replaced with a fresh copy
				// of messageList.
				selectedMessages=(ArrayList) messageList.clone();
				/*指定适配器*/
				messageAdapter=new MessageAdapter(this, selectedMessages,true);
				listView.setAdapter(messageAdapter);
				manageMode=true;
				/*显示删除按钮栏*/
				bottomBar.setVisibility(View.VISIBLE);
				/*按钮字样变为取消*/
				manageButton.setText(R.string.cancel);
				bottomBar.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.in_from_bottom));
				messageAdapter.notifyDataSetChanged();
				
			}else{
				/*取消按钮*/
				/*指定适配器*/
				messageAdapter=new MessageAdapter(this, messageList);
				listView.setAdapter(messageAdapter);
				messageAdapter.notifyDataSetChanged();
				/*隐藏删除按钮栏*/
				bottomBar.setVisibility(View.GONE);
				bottomBar.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.out_from_top));
				/*按钮字样变为管理*/
				manageButton.setText(R.string.manage);
				manageMode=false;
			}
			break;
		/*点击删除消息*/
		case R.id.btnDel:
			//清除上次保存的消息ID
			selectedIds="";
			//获取是否有被选中的消息
			if(selectedMessages!=null&&selectedMessages.size()>0){
				// The checked ids are joined with a leading comma, so ids 3 and 7 give ",3,7";
				// substring(1) below passes "3,7" to deleteMessages.
				for (int i = 0; i < selectedMessages.size(); i++) {					
					if(((PushMessage)selectedMessages.get(i)).selected){
						//循环获取所有被选中的消息ID
						selectedIds=selectedIds+","+((PushMessage)selectedMessages.get(i)).id;					
					}
				}
			}
			// With nothing checked, the string stays empty and nothing is deleted or reloaded.
			if(!"".equals(selectedIds)&&selectedIds.length()>0){
				manageButton.setText(R.string.manage);
				PushMessageDao dao=new PushMessageDao(getApplicationContext());
				try {
					/*删除后重新读取数据*/
					dao.deleteMessages(selectedIds.substring(1,selectedIds.length()));
					/*隐藏删除按钮栏*/
					bottomBar.setVisibility(View.GONE);
					// Manage mode ends here without swapping adapters; the page-1 reload started
					// below installs the normal adapter.
					manageMode=false;								
					pageIndex=1;
					/*更新总页数*/
					updatePageCount();
					// If a load is already running, no reload starts, and the list keeps showing
					// the deleted rows until the next load.
					if(!pageLoader.isRunning()){
						pageLoader.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}														
			}						
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views and the task callback are set up first, then the page count, and
		// only then the first load.
		setContentView(R.layout.activity_pushmessage);
		this.initViews();
		updatePageCount();
		this.loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The reported position is shifted down by one before indexing the lists, so a click at 1
		// reads element 0.
		position=position-1;
		if(manageMode){
			/*管理模式中*/
			MessageViewHolder holder=(MessageViewHolder)view.getTag();
			// The checkbox state decides the toggle, and the flag on the shared message object is
			// set to match.
			if(holder.checkBox.isChecked()){
				/*取消选中状态*/
				((PushMessage)selectedMessages.get(position)).selected=false;
				holder.checkBox.setChecked(false);
			}else{
				/*添加选中状态*/
				((PushMessage)selectedMessages.get(position)).selected=true;
				holder.checkBox.setChecked(true);
			}
			messageAdapter.notifyDataSetChanged();
		}else{
			/*查询正常模式*/
			Intent intent=new Intent(this, DetailViewActivity.class);
			// Outside manage mode, the detail screen gets the message's title and URL as extras.
			intent.putExtra("STR_TITLE", ((PushMessage)messageList.get(position)).title);
			intent.putExtra("STR_URL", ((PushMessage)messageList.get(position)).url);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press while loading only hides the spinner; the background task is not stopped.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			/*如果loading图标显示，退出之*/
			if(loadingView.isShown()){
				loadingView.setVisibility(View.GONE);
			}else{
				this.closeActivity(this);
			}
		}
		return false;
	}
	
}
