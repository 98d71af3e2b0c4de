/*
 * Tests two parts that the app's jobs build on, without showing any screen: the parser of
 * update.xml and the task runner. The runner works through queued task names on a background
 * thread and hands each result back through a handler on the main looper. The parser test reads
 * the shipped asset, then checks the defaults for an empty document and the exception for a
 * version that is not a number. The runner test uses a latch to hold the worker inside the first
 * task, a semaphore counting the messages sent, and the paused main looper to control when results
 * arrive.
 */
package cn.talbenia.shanjian_v2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.SAXException;

import cn.talbenia.shanjian_v2.activity.MainActivity;
import cn.talbenia.shanjian_v2.listener.DataCallback;
import cn.talbenia.shanjian_v2.listener.TaskManager;
import cn.talbenia.shanjian_v2.util.UpdateConfigParser;

/** The rules that the jobs rest on: update.xml parsing and the background task runner. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void parsesTheShippedConfigAndRejectsABadNumber() throws Exception {
        UpdateConfigParser config = new UpdateConfigParser(RuntimeEnvironment.getApplication().getAssets().open("update.xml"));
        // Values come from the update.xml packaged in the app's assets; url keeps a trailing slash
        // while server has none.
        assertEquals("http://127.0.0.1:18613/", config.getConfig().url);
        assertEquals(1, config.getConfig().version);
        assertEquals("http://127.0.0.1:18613", config.getConfig().server);
        assertEquals(300, config.getSettingInfo().lengthLimit);
        assertEquals(30, config.getSettingInfo().refreshInterval);
        assertEquals("http://127.0.0.1:18613/download", config.getUpdateInfo().downloadUrl);

        // A root with no children gives empty strings and zero rather than nulls or an error.
        UpdateConfigParser empty = new UpdateConfigParser(new ByteArrayInputStream("<update/>".getBytes()));
        assertEquals("", empty.getConfig().url);
        assertEquals(0, empty.getConfig().version);
        try {
            // A version that is not an integer makes the constructor throw SAXException; the empty
            // catch lets the test pass.
            new UpdateConfigParser(new ByteArrayInputStream("<update><version>two</version></update>".getBytes()));
            fail("a version that is not a number");
        } catch (SAXException expected) {
        }
    }

    @Test
    public void runsQueuedTasksInTurnAndHandsEachResultBackOnTheMainThread() throws Exception {
        TaskManager tasks = new TaskManager();
        List<String> ranOn = Collections.synchronizedList(new ArrayList<String>());
        List<Object> results = new ArrayList<Object>();
        // hold keeps the worker inside the first task until isRunning has been checked, so that
        // check can't race the worker finishing.
        CountDownLatch hold = new CountDownLatch(1);
        // One permit per message sent, so the test can wait for both tasks without polling.
        Semaphore sent = new Semaphore(0);
        AtomicReference<Thread> worker = new AtomicReference<Thread>();
        tasks.setCallback(new DataCallback() {
            @Override
            public void runInBackground(Handler handler) {
                worker.set(Thread.currentThread());
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                // Records the current task and whether this code ran on the main looper; false is
                // expected for each task.
                ranOn.add(tasks.currentTask() + "@" + (Looper.myLooper() == Looper.getMainLooper()));
                // The task name travels back as the message's obj, which onBackgroundResult
                // collects.
                handler.sendMessage(handler.obtainMessage(0, tasks.currentTask()));
                sent.release();
            }

            @Override
            public void onBackgroundResult(Message msg) {
                // Results must come in on the main looper, through the handler the runner passed
                // to runInBackground.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                results.add(msg.obj);
            }
        });
        tasks.addTask("first");
        tasks.addTask("second");
        // The queue is filled before start, and the tasks run one after another in the order
        // added.
        tasks.start();
        assertTrue("running while the worker is held in the first task", tasks.isRunning());
        hold.countDown();
        assertTrue(sent.tryAcquire(2, 30, TimeUnit.SECONDS));
        // Joining the worker ensures it has left runInBackground before isRunning is checked.
        worker.get().join();
        assertFalse(tasks.isRunning());
        assertEquals(List.of("first@false", "second@false"), ranOn);
        // The paused main looper holds the messages until idle, which shows that delivery goes
        // through the handler and is not a direct call.
        assertTrue("results wait for the main thread", results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first", "second"), results);

        tasks.start(); // with nothing queued, one run with no current task
        assertTrue(sent.tryAcquire(1, 30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, results.size());
        // currentTask is null in that run, and the null obj is delivered as it is.
        assertNull(results.get(2));
    }

    @Test
    public void theMainScreensRunWithNoQueuedTaskReportsOneLoadFailure() {
        // get() without setup gives an instance whose lifecycle never ran, so runInBackground is
        // called directly on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        List<Integer> results = new ArrayList<Integer>();
        main.runInBackground(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // With no task queued, MainActivity sends exactly one message, whose what is -1.
        assertEquals(List.of(-1), results);
    }
}
