package cn.talbenia.shanjian_v2.listener;

import android.os.Handler;
import android.os.Message;

/**
 * 后台任务回调: runInBackground runs on the TaskManager worker and sends its result through the
 * handler; onBackgroundResult receives that Message on the main thread.
 */
public interface DataCallback {

	void runInBackground(Handler handler);

	void onBackgroundResult(Message msg);
}
