/*
 * Checks the splash screen's start-up job: it reads update.xml into the user_settings preferences,
 * asks the app server whether push is on, and then opens the main screen. The tests cover the
 * server answering, no server (start-up still completes and the push flag stays false), leaving
 * with Back before the main screen opens, and the message for an unreadable config.
 */
package cn.talbenia.shanjian_v2;

import static cn.talbenia.shanjian_v2.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.talbenia.shanjian_v2.activity.MainActivity;
import cn.talbenia.shanjian_v2.activity.SplashActivity;

/** The launcher's splash reads update.xml, keeps its settings, asks the server about push, opens Main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        resetApp();
        // user_settings is where the splash stores lengthLimit, refreshInterval and pushOpened.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    @Test
    public void splashKeepsTheSettingsAndThePushFlagThenOpensMain() throws Exception {
        // Only this test starts the server; the others run with port 18613 closed.
        Process server = startServer("AppServer.java", 18613, "stubs/data/app-server.properties", "target/feedback.txt");
        try {
            MainActivity main = launchApp();
            assertNotNull(main);
        } finally {
            server.destroy();
            server.waitFor();
        }
        // Read after the server has stopped: the values were stored during the launch.
        assertEquals(300, prefs.getInt("lengthLimit", 0));
        assertEquals(30, prefs.getInt("refreshInterval", 0));
        assertTrue(prefs.getBoolean("pushOpened", false));
    }

    @Test
    public void withTheServerDownTheAppStillStartsWithPushNotOpened() throws Exception {
        assertNotNull(launchApp());
        // The failed check leaves pushOpened unset, so the default false is read, while
        // lengthLimit is still stored because it comes from the local update.xml.
        assertFalse(prefs.getBoolean("pushOpened", false));
        assertTrue(prefs.contains("lengthLimit"));
    }

    @Test
    public void leavingTheSplashWithBackOpensNothing() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        press(splash, KeyEvent.KEYCODE_BACK);
        assertTrue(splash.isFinishing());
        // Waiting for the settings write shows the splash's job has run; the 3 seconds after it
        // give any delayed start time to fire.
        waitFor(() -> prefs.contains("lengthLimit"));
        idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anUnreadableConfigSaysSoAndClosesTheSplash() {
        // Only create runs; the result message is then fed in directly, as the worker would send
        // it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        Message unreadable = new Message();
        unreadable.what = -1;
        splash.onBackgroundResult(unreadable);
        assertEquals("文件读取出错,无法进入应用", ShadowToast.getTextOfLatestToast());
        // The splash closes itself after a delay of no more than 1.5 s of looper time, and starts
        // no main screen.
        idleFor(Duration.ofMillis(1500));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
