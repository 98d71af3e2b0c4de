/*
 * Checks, under Robolectric, that a push notification broadcast reaches the app, opens the push
 * detail screen and is stored in the message history, and that with receiving switched off nothing
 * is stored or shown. Each test first clears the app's static state and launches through the
 * splash to the main screen, so the push arrives while the main screen is up. The helper builds
 * the broadcast and drains the main looper, so the receiver's work has run before any assertion.
 */
package cn.talbenia.shanjian_v2;

import static cn.talbenia.shanjian_v2.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talbenia.shanjian_v2.activity.MainActivity;
import cn.talbenia.shanjian_v2.activity.PushDetailActivity;
import cn.talbenia.shanjian_v2.activity.SettingActivity;
import cn.talbenia.shanjian_v2.bean.PushMessage;
import cn.talbenia.shanjian_v2.database.PushMessageDao;
import xt.com.sjsm.id20274.R;

/** A push notification reaching the app is kept in the history and shown. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        // resetApp has to come before launching, or singletons such as the database helper and
        // settings left by an earlier test would carry over.
        resetApp();
        app = RuntimeEnvironment.getApplication();
        main = launchApp();
    }

    /** The push service's broadcast for a notification, sent to this app as the service sends it. */
    private void push(String title, String url) {
        Intent notification = new Intent("com.baidu.android.pushservice.action.notification.CLICK");
        // Setting the package limits the broadcast to this app's receivers.
        notification.setPackage(app.getPackageName());
        notification.putExtra("notification_title", title).putExtra("notification_content", url);
        app.sendBroadcast(notification);
        // Draining the main looper delivers the broadcast and runs the receiver now, so the screen
        // it starts can be checked at once.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aPushIsKeptShownAndListedInTheHistory() throws Exception {
        push("Today", "http://127.0.0.1:18613/today");
        // The detail screen is the activity started last; next builds and resumes it from that
        // intent.
        PushDetailActivity page = next(main);
        assertEquals("Today", ((TextView) page.findViewById(R.id.push_title)).getText().toString());
        assertEquals("http://127.0.0.1:18613/today",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.push_webView)).getLastLoadedUrl());
        // Back on the detail screen starts the main screen again rather than only closing.
        press(page, KeyEvent.KEYCODE_BACK);
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        SettingActivity settings = openFromMenu(main, R.id.bMenu_setting);
        settings.findViewById(R.id.layoutMessageHistory).performClick();
        Activity history = next(settings);
        cn.talbenia.shanjian_v2.view.XListView list = history.findViewById(R.id.pMess_list);
        // The history loads off the main thread, so the test advances time until the adapter
        // exists; one stored message gives a count of 3, with the message at position 1 behind one
        // leading row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("Today", ((PushMessage) list.getAdapter().getItem(1)).title);
        list.performItemClick(null, 1, 0);
        // Clicking the entry hands its URL to the next screen as the STR_URL extra.
        assertEquals("http://127.0.0.1:18613/today", shadowOf(history).getNextStartedActivity().getStringExtra("STR_URL"));
    }

    @Test
    public void withReceivingSwitchedOffNothingIsKeptOrShown() throws Exception {
        SettingActivity settings = openFromMenu(main, R.id.bMenu_setting);
        // The switch starts checked, so one click turns receiving off.
        settings.findViewById(R.id.on_off_message).performClick();
        push("Today", "http://127.0.0.1:18613/today");
        assertNull(shadowOf(app).getNextStartedActivity());
        // No row may reach the database either, checked through a fresh DAO.
        assertEquals(0, new PushMessageDao(app).count());
    }
}
