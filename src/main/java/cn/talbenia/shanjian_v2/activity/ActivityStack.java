/*
 * Tracks open activities through one lazily created instance and a static stack shared by every
 * caller. Pushing onto a missing or empty stack starts a new stack. Pushing an activity whose
 * package-qualified class name matches the top entry, ignoring case, finishes the incoming
 * activity instead of stacking it. Popping finishes an activity and removes it. Finishing all pops
 * and finishes every entry, and the former top is finished last. currentActivity, popActivity and
 * finishAllActivities use the stack without a null check, so pushActivity must have run at least
 * once before them.
 */
package cn.talbenia.shanjian_v2.activity;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public class ActivityStack {
	/** 通过类创建静态全局唯一实例 */
	private static ActivityStack instance = null;
	
	/** Activity栈 */
	private static Stack activityStack=null;

	/**
	 * 私有化构造器，设计为单例
	 */
	private ActivityStack() {
	}

	/**
	 * 获取单例
	 */
	public static ActivityStack getInstance() {
		if (instance == null)
			instance = new ActivityStack();
		return instance;
	}

	/**
	 * 将activity 出栈
	 */
	public void popActivity(Activity activity){
		if(activity!=null){
			Log.i("popActivity", activity.getPackageName()+"."+activity.getLocalClassName());
			activity.finish();
			activityStack.remove(activity);
		}
	}
	
	/**
	 * 查看栈中的类
	 */
	public void logActivities(){
		if(activityStack!=null&&activityStack.size()>0){
			for(int i=0;i<activityStack.size();i++)
			{
				Log.i("activityStack",(((Activity)activityStack.get(i)).getClass()).getName()+"");
			}
		}
	}
	
	/**
	 * 将activity 入栈
	 */
	public void pushActivity(Activity activity)
	{
		if(activityStack==null||activityStack.isEmpty()){
			//空栈
			activityStack=new Stack();
			if(activity!=null){
				activityStack.add(activity);
			}
		}else{
			//非空栈
			Activity currentActivity=(Activity)activityStack.peek();
			// A null activity, or a null entry on top, never gets stacked; a non-null incoming
			// activity is finished in that case.
			if(currentActivity!=null&&activity!=null){
				//传入为同一个activity
				String pushActivity=activity.getPackageName()+"."+activity.getLocalClassName();
				String currActivity=currentActivity.getPackageName()+"."+currentActivity.getLocalClassName();
				if(pushActivity.equalsIgnoreCase(currActivity)){
					activity.finish();
				}else{
					activityStack.add(activity);
				}	
			}else{
				if(activity!=null){
					activity.finish();
				}
			}
		}
	}

	/**
	 * 获取栈顶的Activity
	 */
	public Activity currentActivity() {
		Activity activity = null;
		if (!activityStack.empty())
			activity = (Activity) activityStack.lastElement();
		return activity;
	}

	/**
	 * 关闭所有的Activity
	 */
	public void finishAllActivities() {
		// The top entry is taken out first so that it is finished only after all the others; on an
		// empty stack it is null and only the loop runs, doing nothing.
		Activity activity = currentActivity();
		activityStack.remove(activity);
		while(!activityStack.isEmpty()) {
			Activity aty=(Activity) activityStack.pop();
			aty.finish();
		}
		if(activity!=null)
			activity.finish();
	}

}
