package cn.talbenia.seal.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talbenia.seal.sdk.d.SealDbHelper;
import xt.com.sjsm.id20274.R;

/** The rules the seal logo rests on: its placement, its scaling, and the cache's reversed storage. */
@RunWith(RobolectricTestRunner.class)
public class SealLogoRulesTest {

    /** A view that fetches nothing, on the default 320 px wide screen. */
    private final SealLogoView view = new SealLogoView(RuntimeEnvironment.getApplication(),
            Robolectric.buildAttributeSet().addAttribute(R.attr.displayable, "false").build());

    @Test
    public void computeLayoutRectPlacesLogoByGravityAndPinsEmptyAxes() {
        assertEquals(new Rect(78, 14, 222, 86), view.computeLayoutRect(0, 300, 100, 144, 72));
        assertEquals(new Rect(0, 14, 144, 86), view.computeLayoutRect(1, 300, 100, 144, 72));
        assertEquals(new Rect(156, 14, 300, 86), view.computeLayoutRect(2, 300, 100, 144, 72));
        assertEquals(new Rect(78, 0, 222, 72), view.computeLayoutRect(3, 300, 100, 144, 72));
        assertEquals(new Rect(78, 28, 222, 100), view.computeLayoutRect(4, 300, 100, 144, 72));
        assertEquals(new Rect(0, 0, 144, 72), view.computeLayoutRect(2, 0, -1, 144, 72));
    }

    @Test
    public void scaleBitmapKeepsRatioWithinViewLogoWidthAndFifthOfScreen() {
        Bitmap logo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        assertSize(64, 32, view.scaleBitmap(logo, 0, 300, 0, 0, 0));
        assertSize(48, 24, view.scaleBitmap(logo, 0, 300, 0, 48, 0));
        assertSize(40, 20, view.scaleBitmap(logo, 0, 40, 0, 0, 0));
        assertNull(view.scaleBitmap(null, 0, 300, 0, 0, 0));
    }

    @Test
    public void cacheStoresLogoReversedAndGivesNewestBack() {
        SealDbHelper cache = new SealDbHelper(RuntimeEnvironment.getApplication());
        cache.insertLogo(new byte[] { 1, 2, 3 });
        try (Cursor cursor = cache.queryLogos()) {
            cursor.moveToFirst();
            assertArrayEquals(new byte[] { 3, 2, 1 }, cursor.getBlob(cursor.getColumnIndex("data")));
        }
        assertArrayEquals(new byte[] { 1, 2, 3 }, cache.getLatestLogo());
        cache.insertLogo(new byte[] { 4, 5 });
        assertArrayEquals(new byte[] { 4, 5 }, cache.getLatestLogo());
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
