/*
 * Launches the app to MainActivity before each test and drives its page through Robolectric
 * shadows. It checks the loaded url and user agent, and the loading and failure views fed through
 * the captured WebChromeClient and WebViewClient. It also checks the offline bar raised by a
 * connectivity broadcast, each item of the menu dialog and the stages of the back key. Menu items
 * are reached by pressing the menu key, which shows a dialog, then clicking an item in it.
 */
package cn.talbenia.shanjian_v2;

import static cn.talbenia.shanjian_v2.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.talbenia.shanjian_v2.activity.AboutActivity;
import cn.talbenia.shanjian_v2.activity.MainActivity;
import cn.talbenia.shanjian_v2.activity.SettingActivity;
import cn.talbenia.shanjian_v2.database.FavoriteDao;
import cn.talbenia.shanjian_v2.bean.FavoriteItem;
import xt.com.sjsm.id20274.R;

/** The main page and its menu, driven from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity main;
    private WebView webView;

    @Before
    public void start() throws Exception {
        resetApp();
        main = launchApp();
        webView = main.findViewById(R.id.webView);
    }

    @Test
    public void loadsTheConfiguredPageAndRetriesAfterAFailure() {
        // The main page loads the configured local address, and the user agent carries the app's
        // "; knetapp" suffix.
        assertEquals("http://127.0.0.1:18613/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("; knetapp"));
        View loading = main.findViewById(R.id.view_loading);
        assertEquals(View.GONE, loading.getVisibility());
        // Robolectric's WebView never loads the page itself, so progress is fed to the captured
        // chrome client: 40 shows the loading view and 100 hides it.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, loading.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, loading.getVisibility());

        // A reported load error swaps the WebView for the fail view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "http://127.0.0.1:18613/");
        View failView = main.findViewById(R.id.view_load_fail);
        assertEquals(View.VISIBLE, failView.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // While online, tapping the fail view reloads once and brings the WebView back.
        failView.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.GONE, failView.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void networkBarShowsWhileOfflineAndOpensTheSystemSettings() {
        View bar = main.findViewById(R.id.net_detection_bar);
        assertEquals(View.GONE, bar.getVisibility());
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The broadcast is delivered only once the main looper is idled, and with no active
        // network it brings up the bar.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Tapping the bar opens the system settings screen.
        bar.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // offline, the fail view's retry does nothing
        View failView = main.findViewById(R.id.view_load_fail);
        failView.setVisibility(View.VISIBLE);
        failView.performClick();
        assertEquals(View.VISIBLE, failView.getVisibility());
        assertEquals(0, shadowOf(webView).getReloadInvocations());
    }

    @Test
    public void menuFavouritesThePageOnceAndSharesIt() throws Exception {
        // Favouriting the same url a second time shows a different toast, and the count of 1
        // confirms it adds no row.
        press(main, KeyEvent.KEYCODE_MENU);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        clickInDialog(R.id.bMenu_fav);
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        press(main, KeyEvent.KEYCODE_MENU);
        clickInDialog(R.id.bMenu_fav);
        assertEquals("您已收藏过！", ShadowToast.getTextOfLatestToast());
        FavoriteDao dao = new FavoriteDao(RuntimeEnvironment.getApplication());
        assertEquals(1, dao.count());
        // The saved item has the page's url, and its date is the month and the day as two digits
        // each.
        FavoriteItem saved = (FavoriteItem) dao.getPage(1).get(0);
        assertEquals("http://127.0.0.1:18613/", saved.url);
        assertTrue(saved.dateTime.matches("\\d\\d月\\d\\d日"));

        // With one share target installed, the grid has one entry, and the intent goes to that
        // target with the url, a newline, then the url again.
        android.content.ComponentName target = addShareTarget();
        press(main, KeyEvent.KEYCODE_MENU);
        clickInDialog(R.id.bMenu_share);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(target, sent.getComponent());
        assertEquals("http://127.0.0.1:18613/\nhttp://127.0.0.1:18613/", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void menuOpensAboutAndSettingsRefreshesAndExits() {
        // The menu is reopened before each item: about and settings start their activities,
        // refresh reloads, cancel closes the dialog and exit finishes the page.
        press(main, KeyEvent.KEYCODE_MENU);
        clickInDialog(R.id.bMenu_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        press(main, KeyEvent.KEYCODE_MENU);
        clickInDialog(R.id.bMenu_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        press(main, KeyEvent.KEYCODE_MENU);
        clickInDialog(R.id.bMenu_refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        press(main, KeyEvent.KEYCODE_MENU);
        clickInDialog(R.id.bMenu_cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        press(main, KeyEvent.KEYCODE_MENU);
        clickInDialog(R.id.bMenu_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backStopsLoadingThenGoesBackThenExitsOnASecondPressWithinTwoSeconds() throws Exception {
        // While the loading view is up, back only hides it.
        View loading = main.findViewById(R.id.view_loading);
        loading.setVisibility(View.VISIBLE);
        press(main, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, loading.getVisibility());

        ShadowWebView shadow = shadowOf(webView);
        // When the WebView can go back, back steps back in its history instead of leaving.
        shadow.setCanGoBack(true);
        press(main, KeyEvent.KEYCODE_BACK);
        assertEquals(1, shadow.getGoBackInvocations());
        shadow.setCanGoBack(false);

        // With nothing to go back to, the first press only shows the exit toast.
        press(main, KeyEvent.KEYCODE_BACK);
        assertEquals(main.getString(R.string.exit_text), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app reads the wall clock
        // At 2.1 s this press falls outside the two-second window, so it counts as a first press
        // again.
        press(main, KeyEvent.KEYCODE_BACK);
        assertFalse("a press after two seconds only warns again", main.isFinishing());
        // This press comes right after a warning, within two seconds, so it finishes the page.
        press(main, KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }
}
