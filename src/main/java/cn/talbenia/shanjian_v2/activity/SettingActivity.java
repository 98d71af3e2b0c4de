/*
 * Settings screen. It shows the push-receive switch, which saves its state to user settings at
 * once. It shows the cache size, summed from the internal files and cache directories plus the
 * external cache directory on FROYO or later. It opens the favorites and message history screens.
 * Clearing the cache runs on a background task tagged with a flag and deletes files older than the
 * moment the clear started. The result message then resets the size text or shows a failure toast.
 */
package cn.talbenia.shanjian_v2.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talbenia.shanjian_v2.util.AppUtils;
import cn.talbenia.shanjian_v2.util.BitmapUtils;
import cn.talbenia.shanjian_v2.util.CacheDirs;
import cn.talbenia.shanjian_v2.util.UserSettings;
import cn.talbenia.shanjian_v2.listener.DataCallback;
import cn.talbenia.shanjian_v2.listener.TaskManager;
import cn.talbenia.shanjian_v2.view.SwitchButton;

import java.io.File;

import xt.com.sjsm.id20274.R;

/**
 * 应用设置页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,DataCallback {

	/**开关按钮*/
	private SwitchButton switchButton;
	/**偏好设置*/
	private UserSettings userSettings;
	/**缓存大小*/
	TextView cacheSizeView;
	/**任务控制器*/
	private TaskManager clearCacheTask=new TaskManager();
	/**清除缓存的任务标识*/
	private String clearCacheFlag="CLEAR_CACHE";
	/**加载时显示的视图*/
	RelativeLayout loadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		userSettings=UserSettings.getInstance(getApplicationContext());
		/*设置清除任务*/
		clearCacheTask.setCallback(this);
		// The task callback is set before the views are built, so a clear started from this screen
		// always reports back.
		initViews();
		
	}
	
	public void initViews(){
		loadingView=(RelativeLayout) findViewById(R.id.view_loading);
		/*根据用户配置来设置开关的默认状态*/
		switchButton=(SwitchButton)findViewById(R.id.on_off_message);
		switchButton.setOnCheckedChangeListener(this);
		/*默认是否接收消息*/
		switchButton.setChecked(userSettings.isReceiveMessage());
		/*内置存储根目录*/
		File dataFileDir=this.getFilesDir();
		/*内置存储缓存目录*/
		File dataCacheDir=this.getCacheDir();
		/*文件大小*/
		long size=0;
		// The same directories counted here are the ones cleared in runInBackground, so the size
		// shown after a clear matches what was removed.
		size+=BitmapUtils.getDirSize(dataFileDir);
		size+=BitmapUtils.getDirSize(dataCacheDir);
		if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.FROYO)){
			/*SD卡下程序包名缓存目录*/
			File sdCacheDir=CacheDirs.getExternalCacheDir(this);
			size+=BitmapUtils.getDirSize(sdCacheDir);
		}
		/*计算缓存大小*/
		String cacheSize=size>0?BitmapUtils.formatSize(size):"0KB";
		// A total of zero shows "0KB" instead of calling formatSize.
		cacheSizeView=(TextView)findViewById(R.id.cache_size);
		cacheSizeView.setText(cacheSize);

	}

	@Override
	public void runInBackground(Handler handler) {
		// what=1 means done and -1 means failure. The directories that the shown size counts are
		// cleared.
		Message msg=handler.obtainMessage(0);
		// If the tag does not match the flag, nothing is deleted, yet what is still set to 1 and
		// success is reported.
		String clearFlag=(String) clearCacheTask.getTag();
		try {
			if(clearCacheFlag.equalsIgnoreCase(clearFlag)){
				/*删除缓存文件*/
				long now=System.currentTimeMillis();
				// The clear start time is taken once and used for all directories, so files
				// written after the clear began are kept.
				clearCache(this.getCacheDir(),now);
				clearCache(this.getFilesDir(),now);
				if(AppUtils.isSdkAtLeast(Build.VERSION_CODES.FROYO)){
					clearCache(CacheDirs.getExternalCacheDir(this),now);
				}
			}
			// Reached only when no exception was thrown by any clearCache call.
			msg.what=1;
		} catch (Exception e) {
			msg.what=-1;
		}
		handler.sendMessage(msg);
	}

	@Override
	public void onBackgroundResult(Message msg) {
		switch (msg.what) {
		case -1:
			showToast(R.string.cache_clear_fail);
			break;
		case 1:
			cacheSizeView.setText("0KB");
			showToast(R.string.cache_clear_success);
			break;
		}
	}

	/** 删除目录下在该时间之前修改的文件 */
	private void clearCache(File dir, long before) {
		// A null directory, or one whose listing returns null, is skipped without error.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Subdirectories are emptied first, so the delete attempt below sees an already
				// emptied directory, since File.delete fails on a non-empty one.
				if (file.isDirectory()) {
					clearCache(file, before);
				}
				// Both files and directories are removed only when last modified before the
				// cutoff.
				if (file.lastModified() < before) {
					file.delete();
				}
			}
		}
	}

	public void refreshCacheTask(){
		// A clear requested while one is running is ignored.
		if(!clearCacheTask.isRunning()){
			clearCacheTask.start();
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.on_off_message:
			if(isChecked){
				/*接收消息*/
				userSettings.setReceiveMessage(true);
			}else{
				/*不接收消息*/
				userSettings.setReceiveMessage(false);
			}
			break;
		}
	}


	@Override
	public void onClick(View view) {
		// One Intent is reused, and each branch sets its target class before starting it.
		Intent intent=new Intent();
		/*返回键*/
		if(view.getId()==R.id.btn_setting_back){
			this.closeActivity(this);
		}
		/*我的最爱*/
		if(view.getId()==R.id.layoutMyFavorite){
			intent.setClass(this, MyFavoriteActivity.class);
			startActivity(intent);
		}
		/*历史消息*/
		if(view.getId()==R.id.layoutMessageHistory){
			intent.setClass(this, PushHistoryActivity.class);
			startActivity(intent);
		}
		/*清理缓存*/
		if(view.getId()==R.id.clearCache){
			// The tag must be set before the task starts, because runInBackground checks it to
			// decide whether to delete.
			clearCacheTask.setTag(clearCacheFlag);
			refreshCacheTask();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			/*关闭当前页面*/
			this.closeActivity(this);
		}
		return false;
	}


}
