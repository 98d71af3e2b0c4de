/*
 * Runs the seal logo end to end. Before the class, a local seal service is started on port 18614
 * from a copied properties file and logo image. Each test launches the app and polls the logo view
 * on the main screen until its bitmap shows. The tests check that the fetched logo is cached and
 * reused, that a refused api key wipes the cache and hides the logo, how dragging moves the view
 * and how a tap opens the verify browser.
 */
package cn.talbenia.seal.sdk.ui;

import static cn.talbenia.shanjian_v2.TestSupport.launchApp;
import static cn.talbenia.shanjian_v2.TestSupport.resetApp;
import static cn.talbenia.shanjian_v2.TestSupport.waitFor;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talbenia.seal.sdk.d.SealDbHelper;
import cn.talbenia.shanjian_v2.TestSupport;
import cn.talbenia.shanjian_v2.activity.MainActivity;
import xt.com.sjsm.id20274.R;

/** The seal logo on the main screen, from the app's start against the seal service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SealLogoTest {
    /**
     * The service reads this copy under target and not the file under stubs, so a test can rewrite
     * it without changing the stubs data.
     */
    private static final Path DATA = Path.of("target/seal/seal-service.properties");
    private static Process service;

    @BeforeClass
    public static void startService() throws Exception {
        Files.createDirectories(DATA.getParent());
        // REPLACE_EXISTING overwrites a copy left by an earlier run, which also undoes any edit
        // that run left behind.
        Files.copy(Path.of("stubs/data/seal-service.properties"), DATA, REPLACE_EXISTING);
        Files.copy(Path.of("stubs/data/seal-logo.png"), DATA.resolveSibling("seal-logo.png"), REPLACE_EXISTING);
        // The process handle is kept so stopService can destroy it once all tests are done.
        service = TestSupport.startServer("SealService.java", 18614, DATA.toString());
    }

    @AfterClass
    public static void stopService() {
        service.destroy();
    }

    @Before
    public void reset() throws Exception {
        resetApp();
    }

    @Test
    public void logoFromServiceIsCachedThenShownFromCacheWhenUnchangedOrOffline() throws Exception {
        // The first launch fetches from the service, so the cached bytes must equal the stub PNG
        // exactly, and the 48 x 48 bitmap fills the view from its origin.
        SealLogoView view = shownLogo(launchApp());
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/data/seal-logo.png")), cache().getLatestLogo());
        assertEquals(new Rect(0, 0, 48, 48), view.logoRect);
        View page = (View) view.getParent();
        // The view is 48 px square and sits 16 px in from the parent's right and bottom edges,
        // hence the offsets of 64 and 16.
        assertEquals(new Rect(page.getWidth() - 64, page.getHeight() - 64, page.getWidth() - 16, page.getHeight() - 16),
                bounds(view));
        // The row id from the first fetch is kept, and the message below asserts that the next
        // launch leaves that same row in place.
        long row = cachedRow();
        resetApp();
        shownLogo(launchApp());
        assertEquals("service said true: cache kept", row, cachedRow());
        resetApp();
        // With no active network the logo must still show, and here it can only come from the
        // cache.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        shownLogo(launchApp());
    }

    @Test
    public void refusedKeyClearsCacheAndShowsNoLogo() throws Exception {
        shownLogo(launchApp());
        // Replacing the registered key in the service's properties means the service no longer
        // accepts sealkey20274, and the finally block restores the file for later tests.
        String registered = Files.readString(DATA);
        Files.writeString(DATA, registered.replace("apikey=sealkey20274", "apikey=otherkey"));
        try {
            resetApp();
            SealLogoView view = launchApp().findViewById(R.id.seal_logo);
            // The first launch already cached a logo, so the wait is for the refusal to clear it.
            waitFor(() -> cache().getLatestLogo() == null);
            assertNull(cache().getLatestLogo());
            assertNull(view.logoBitmap);
            // With no bitmap the view takes no width.
            assertEquals(0, view.getWidth());
        } finally {
            Files.writeString(DATA, registered);
        }
    }

    @Test
    public void dragMovesViewWithinScreen() throws Exception {
        SealLogoView view = shownLogo(launchApp());
        int left = view.getLeft(), top = view.getTop();
        // A move from (100, 100) to (90, 80) shifts the view by the same -10 and -20, keeping its
        // 48 px size.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 90, 80);
        assertEquals(new Rect(left - 10, top - 20, left + 38, top + 28), bounds(view));
        // A huge negative drag is clamped to the screen's top-left corner.
        touch(view, MotionEvent.ACTION_MOVE, -5000, -5000);
        assertEquals(new Rect(0, 0, 48, 48), bounds(view));
        // A huge positive drag clamps the right edge to screenWidth and keeps the bottom within
        // the display height, and the height stays 48, so the view is moved and not squeezed.
        touch(view, MotionEvent.ACTION_MOVE, 5000, 5000);
        touch(view, MotionEvent.ACTION_UP, 5000, 5000);
        assertEquals(view.screenWidth, view.getRight());
        assertTrue(view.getBottom() <= view.getResources().getDisplayMetrics().heightPixels);
        assertEquals(48, view.getHeight());
    }

    @Test
    public void tapOpensVerifyBrowserWhoseDataVerifiesAtService() throws Exception {
        MainActivity main = launchApp();
        SealLogoView view = shownLogo(main);
        // A down and an up at the same point (24, 24), the bitmap's centre, open the browser as a
        // tap.
        touch(view, MotionEvent.ACTION_DOWN, 24, 24);
        touch(view, MotionEvent.ACTION_UP, 24, 24);
        VerifyBrowser browser = TestSupport.next(main);
        String url = browser.getIntent().getStringExtra("VERIFYAPP");
        String data = browser.getIntent().getStringExtra("VERIFYDATA");
        assertEquals("http://127.0.0.1:18614/verify", url);
        // The browser stays open with its progress dialog up while it loads.
        assertTrue(!browser.isFinishing() && browser.progressDialog.isShowing());
        assertTrue(post(url, data).contains("<h1>verified</h1>"));
        // Changing the ts= field makes verification fail, so the data verifies only as the browser
        // was given it.
        assertTrue(post(url, data.replace("ts=", "ts=1")).contains("<h1>not verified</h1>"));
    }

    /**
     * Waits until the view holds a bitmap and has a laid-out width, then checks that both are 48
     * px.
     */
    private static SealLogoView shownLogo(MainActivity main) throws Exception {
        SealLogoView view = main.findViewById(R.id.seal_logo);
        waitFor(() -> view.logoBitmap != null && view.getWidth() > 0);
        assertNotNull("no logo shown", view.logoBitmap);
        assertEquals(48, view.logoBitmap.getWidth());
        assertEquals(48, view.logoBitmap.getHeight());
        assertEquals(48, view.getWidth());
        return view;
    }

    private static SealDbHelper cache() {
        return new SealDbHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Reads the id of the first logo row, used to tell whether the cache row changed between
     * launches.
     */
    private static long cachedRow() {
        try (Cursor cursor = cache().queryLogos()) {
            cursor.moveToFirst();
            return cursor.getLong(cursor.getColumnIndex("id"));
        }
    }

    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Sends one touch with down and event time both 0 straight to the view's dispatchTouchEvent.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * setDoOutput with a written body makes HttpURLConnection send a POST, and the response page
     * is returned as UTF-8 text.
     */
    private static String post(String url, String data) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(data.getBytes(UTF_8));
        return new String(connection.getInputStream().readAllBytes(), UTF_8);
    }
}
