/*
 * Builds DetailViewActivity and PushDetailActivity straight from intents carrying a title and url,
 * without the main page. Each page is then checked for what its WebView loads, for the refresh and
 * share items of its popup menu, and for what the back key does.
 */
package cn.talbenia.shanjian_v2;

import static cn.talbenia.shanjian_v2.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.talbenia.shanjian_v2.activity.DetailViewActivity;
import cn.talbenia.shanjian_v2.activity.MainActivity;
import cn.talbenia.shanjian_v2.activity.PushDetailActivity;
import xt.com.sjsm.id20274.R;

/** The detail page (as a list opens it) and the push detail page. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() throws Exception {
        resetApp();
    }

    /**
     * Builds the detail page as a list opens it, targeting the app's package, and takes it through
     * setup so it is created and resumed before any check.
     */
    private static DetailViewActivity openDetail(String title, String url) {
        Intent intent = new Intent().putExtra("STR_TITLE", title).putExtra("STR_URL", url);
        intent.setClassName("xt.com.sjsm.id20274", DetailViewActivity.class.getName());
        return Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
    }

    /**
     * Also checks that the popup is showing before the click and closed after it, so each menu
     * action proves that the popup dismisses itself.
     */
    private static void clickInMenu(Activity page, int id) {
        page.findViewById(R.id.btn_menu).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(id).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void aBadUrlShowsTheFailView() {
        // Whitespace, non-http schemes and a url without a host each show the fail view while the
        // WebView loads nothing, and the bad value is the assertion message so a failure names it.
        for (String bad : new String[] { "", "  ", "ftp://127.0.0.1/a", "javascript:alert(1)", "http://" }) {
            DetailViewActivity detail = openDetail("bad", bad);
            assertEquals(bad, View.VISIBLE, detail.findViewById(R.id.view_load_fail).getVisibility());
            assertNull(shadowOf(detail.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void menuSharesAndRefreshesThePageAndBackCloses() throws Exception {
        // The url arrives padded with spaces and is loaded trimmed.
        DetailViewActivity detail = openDetail("Notice", " http://127.0.0.1:18613/notice ");
        assertEquals("Notice", ((TextView) detail.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("http://127.0.0.1:18613/notice", shadowOf(detail.webView).getLastLoadedUrl());

        clickInMenu(detail, R.id.btn_refresh);
        assertEquals(1, shadowOf(detail.webView).getReloadInvocations());

        // With a share target registered, the share dialog's grid has an item to click.
        addShareTarget();
        clickInMenu(detail, R.id.btn_share);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text ends with the page url on its own line.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://127.0.0.1:18613/notice"));

        press(detail, KeyEvent.KEYCODE_BACK);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void pushDetailLoadsThePushedPageAndBackReturnsToMain() throws Exception {
        // A push carries its title and url in the notification_title and notification_content
        // extras.
        Intent pushed = new Intent().putExtra("notification_title", "Today")
                .putExtra("notification_content", "http://127.0.0.1:18613/today");
        pushed.setClassName("xt.com.sjsm.id20274", PushDetailActivity.class.getName());
        PushDetailActivity page = Robolectric.buildActivity(PushDetailActivity.class, pushed).setup().get();
        assertEquals("Today", ((TextView) page.findViewById(R.id.push_title)).getText().toString());
        WebView webView = page.findViewById(R.id.push_webView);
        assertEquals("http://127.0.0.1:18613/today", shadowOf(webView).getLastLoadedUrl());

        clickInMenu(page, R.id.btn_refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // Back finishes the push page and also starts MainActivity.
        press(page, KeyEvent.KEYCODE_BACK);
        assertTrue(page.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
