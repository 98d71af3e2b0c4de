package cn.talbenia.shanjian_v2.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

/**
 * 后台任务管理: start() runs the callback's runInBackground on a worker thread, once, or once for
 * each queued task in turn; each Message sent to the handler reaches onBackgroundResult on the
 * main thread.
 */
public class TaskManager {

	private DataCallback callback;
	private Object tag;
	private Object current;
	private boolean running = false;
	private final LinkedList tasks = new LinkedList();

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			callback.onBackgroundResult(msg);
		}
	};

	public void setCallback(DataCallback callback) {
		this.callback = callback;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public synchronized void addTask(Object task) {
		tasks.add(task);
	}

	/** The task that the running runInBackground serves, or null when none was queued. */
	public synchronized Object currentTask() {
		return current;
	}

	public synchronized boolean isRunning() {
		return running;
	}

	public synchronized void start() {
		if (running) {
			return;
		}
		running = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				do {
					synchronized (TaskManager.this) {
						current = tasks.poll();
					}
					callback.runInBackground(handler);
				} while (hasMore());
			}
		}).start();
	}

	private synchronized boolean hasMore() {
		running = !tasks.isEmpty();
		return running;
	}
}
