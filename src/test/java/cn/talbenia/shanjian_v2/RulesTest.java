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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.SAXException;

import cn.talbenia.shanjian_v2.listener.DataCallback;
import cn.talbenia.shanjian_v2.listener.TaskManager;
import cn.talbenia.shanjian_v2.util.UpdateConfigParser;

/** The rules that the jobs rest on: update.xml parsing and the background task runner. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void parsesTheShippedConfigAndRejectsABadNumber() throws Exception {
        UpdateConfigParser config = new UpdateConfigParser(RuntimeEnvironment.getApplication().getAssets().open("update.xml"));
        assertEquals("http://127.0.0.1:18613/", config.getConfig().url);
        assertEquals(1, config.getConfig().version);
        assertEquals("http://127.0.0.1:18613", config.getConfig().server);
        assertEquals(300, config.getSettingInfo().lengthLimit);
        assertEquals(30, config.getSettingInfo().refreshInterval);
        assertEquals("http://127.0.0.1:18613/download", config.getUpdateInfo().downloadUrl);

        UpdateConfigParser empty = new UpdateConfigParser(new ByteArrayInputStream("<update/>".getBytes()));
        assertEquals("", empty.getConfig().url);
        assertEquals(0, empty.getConfig().version);
        try {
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
        tasks.setCallback(new DataCallback() {
            @Override
            public void runInBackground(Handler handler) {
                ranOn.add(tasks.currentTask() + "@" + (Looper.myLooper() == Looper.getMainLooper()));
                handler.sendMessage(handler.obtainMessage(0, tasks.currentTask()));
            }

            @Override
            public void onBackgroundResult(Message msg) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                results.add(msg.obj);
            }
        });
        tasks.addTask("first");
        tasks.addTask("second");
        tasks.start();
        assertTrue(tasks.isRunning());
        for (int i = 0; i < 200 && tasks.isRunning(); i++) {
            Thread.sleep(10);
        }
        assertFalse(tasks.isRunning());
        assertEquals(List.of("first@false", "second@false"), ranOn);
        assertTrue("results wait for the main thread", results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first", "second"), results);

        tasks.start(); // with nothing queued, one run with no current task
        for (int i = 0; i < 200 && tasks.isRunning(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, results.size());
        assertNull(results.get(2));
    }
}
