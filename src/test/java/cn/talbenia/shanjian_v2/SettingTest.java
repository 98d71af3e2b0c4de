/*
 * Checks the settings screen reached through the main menu: the receive-messages switch keeping
 * its state across openings, the cache size shown and cleared, and the entries that open
 * favourites and push history. Each test resets the app's static state and launches through the
 * splash first, so settings opens from a running main screen.
 */
package cn.talbenia.shanjian_v2;

import static cn.talbenia.shanjian_v2.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.talbenia.shanjian_v2.activity.MainActivity;
import cn.talbenia.shanjian_v2.activity.MyFavoriteActivity;
import cn.talbenia.shanjian_v2.activity.PushHistoryActivity;
import cn.talbenia.shanjian_v2.activity.SettingActivity;
import xt.com.sjsm.id20274.R;

/** The settings screen, opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        resetApp();
        main = launchApp();
    }

    private SettingActivity openSettings() throws Exception {
        return openFromMenu(main, R.id.bMenu_setting);
    }

    @Test
    public void receiveMessagesSwitchIsKept() throws Exception {
        SettingActivity settings = openSettings();
        CompoundButton receive = settings.findViewById(R.id.on_off_message);
        // A fresh app starts with receiving switched on.
        assertTrue(receive.isChecked());
        receive.performClick();
        press(settings, KeyEvent.KEYCODE_BACK);
        assertTrue(settings.isFinishing());
        // A newly opened settings screen reads the switch back as off, so the change was stored
        // and not only held by the old view.
        assertFalse(((CompoundButton) openSettings().findViewById(R.id.on_off_message)).isChecked());
    }

    @Test
    public void showsTheCacheSizeAndClearsTheCache() throws Exception {
        File cached = new File(main.getCacheDir(), "page.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3 * 1024 + 512 = 3584 bytes, which the screen shows as 3.5KB.
            out.write(new byte[3 * 1024 + 512]);
        }
        cached.setLastModified(System.currentTimeMillis() - 60000);
        SettingActivity settings = openSettings();
        TextView size = settings.findViewById(R.id.cache_size);
        assertEquals("3.5KB", size.getText().toString());
        settings.findViewById(R.id.clearCache).performClick();
        // Clearing finishes off the main thread, so the test advances time until the label reads
        // 0KB; an empty cache shows 0KB, not 0.0KB.
        waitFor(() -> "0KB".equals(size.getText().toString()));
        assertEquals("0KB", size.getText().toString());
        assertEquals(settings.getString(R.string.cache_clear_success), ShadowToast.getTextOfLatestToast());
        // The file itself is deleted, not just left out of the shown size.
        assertFalse(cached.exists());
    }

    @Test
    public void opensFavouritesAndPushHistory() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.layoutMyFavorite).performClick();
        // Both entries start their screens directly, with no dialog in between.
        assertEquals(MyFavoriteActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.layoutMessageHistory).performClick();
        assertEquals(PushHistoryActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
