/*
 * Checks the rules under the seal logo by calling them directly with fixed numbers rather than
 * going through the app's start. It covers how computeLayoutRect places a logo rectangle by a
 * gravity code and how scaleBitmap shrinks a bitmap. It also covers how SealDbHelper stores logo
 * bytes reversed but hands them back in order, and how AppInfo reads a package's api key and RSA
 * key.
 */
package cn.talbenia.seal.sdk.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talbenia.seal.sdk.d.SealDbHelper;
import cn.talbenia.seal.sdk.e.AppInfo;
import cn.talbenia.shanjian_v2.TestSupport;
import xt.com.sjsm.id20274.R;

/**
 * The rules the seal logo rests on: the app's key and signing key, its placement, its scaling, and the
 * cache's reversed storage.
 */
@RunWith(RobolectricTestRunner.class)
public class SealLogoRulesTest {

    /** A view that fetches nothing, on the default 320 px wide screen. */
    private final SealLogoView view = new SealLogoView(RuntimeEnvironment.getApplication(),
            Robolectric.buildAttributeSet().addAttribute(R.attr.displayable, "false").build());

    @Test
    public void computeLayoutRectPlacesLogoByGravityAndPinsEmptyAxes() {
        // The 300 x 100 area and the 144 x 72 logo leave 156 px spare across and 28 down, so code
        // 0 centres it at left 156/2 = 78 and top 28/2 = 14, while codes 1 and 2 put it flush left
        // at 0 or flush right at 156 and keep it centred vertically.
        assertEquals(new Rect(78, 14, 222, 86), view.computeLayoutRect(0, 300, 100, 144, 72));
        assertEquals(new Rect(0, 14, 144, 86), view.computeLayoutRect(1, 300, 100, 144, 72));
        assertEquals(new Rect(156, 14, 300, 86), view.computeLayoutRect(2, 300, 100, 144, 72));
        // Codes 3 and 4 keep the logo centred across and move it to the top at 0 or to the bottom
        // at 100 - 72 = 28.
        assertEquals(new Rect(78, 0, 222, 72), view.computeLayoutRect(3, 300, 100, 144, 72));
        assertEquals(new Rect(78, 28, 222, 100), view.computeLayoutRect(4, 300, 100, 144, 72));
        // A zero width and a negative height leave no area to place in, so even right gravity
        // collapses to the origin, and the logo keeps its own 144 x 72 size.
        assertEquals(new Rect(0, 0, 144, 72), view.computeLayoutRect(2, 0, -1, 144, 72));
    }

    @Test
    public void scaleBitmapKeepsRatioWithinViewLogoWidthAndFifthOfScreen() {
        Bitmap logo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The 2:1 bitmap of 200 x 100 is capped at a fifth of the 320 px screen, which is 64 px,
        // so it comes out 64 x 32.
        assertSize(64, 32, view.scaleBitmap(logo, 0, 300, 0, 0, 0));
        // A logo width of 48 in the fifth argument is tighter than 64, giving 48 x 24.
        assertSize(48, 24, view.scaleBitmap(logo, 0, 300, 0, 48, 0));
        // Lowering the third argument from 300 to 40 makes it the smallest bound, giving 40 x 20.
        assertSize(40, 20, view.scaleBitmap(logo, 0, 40, 0, 0, 0));
        // A null bitmap yields null instead of throwing.
        assertNull(view.scaleBitmap(null, 0, 300, 0, 0, 0));
    }

    @Test
    public void cacheStoresLogoReversedAndGivesNewestBack() {
        SealDbHelper cache = new SealDbHelper(RuntimeEnvironment.getApplication());
        cache.insertLogo(new byte[] { 1, 2, 3 });
        // The raw cursor read shows the bytes as stored, which is reversed, while getLatestLogo
        // below reverses them back.
        try (Cursor cursor = cache.queryLogos()) {
            cursor.moveToFirst();
            assertArrayEquals(new byte[] { 3, 2, 1 }, cursor.getBlob(cursor.getColumnIndex("data")));
        }
        assertArrayEquals(new byte[] { 1, 2, 3 }, cache.getLatestLogo());
        // A second insert becomes the newest row, so getLatestLogo returns it and not the first.
        cache.insertLogo(new byte[] { 4, 5 });
        assertArrayEquals(new byte[] { 4, 5 }, cache.getLatestLogo());
    }

    @Test
    public void appInfoReadsTheKeysOfAMixedCasePackageFromItsRsaCertificate() throws Exception {
        PackageInfo shop = new PackageInfo();
        // The mixed-case name checks that AppInfo reports the name lowercased, while the api key
        // assertion shows it still finds the package under its own case.
        shop.packageName = "org.Example.Shop";
        shop.applicationInfo = new ApplicationInfo();
        shop.applicationInfo.packageName = shop.packageName;
        shop.applicationInfo.metaData = new Bundle();
        // AppInfo takes the api key from this application meta-data entry.
        shop.applicationInfo.metaData.putString("cn.talbenia.seal.sdk.apikey", "shop-key");
        // Two certificates are installed, and only the key of app-cert.der, listed second, is
        // checked below, so AppInfo must pick that one and not the first.
        shop.signatures = new Signature[] { TestSupport.signature("/ec-cert.der"), TestSupport.signature("/app-cert.der") };
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(shop);

        // Each lookup follows a resetApp, so each getInstance call starts from a fresh app state.
        TestSupport.resetApp();
        AppInfo info = AppInfo.getInstance(named("org.Example.Shop"));
        assertEquals("shop-key", info.getApiKey());
        assertEquals("org.example.shop", info.getPackageName());
        RSAPublicKey key;
        try (InputStream in = getClass().getResourceAsStream("/app-cert.der")) {
            key = (RSAPublicKey) CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
        }
        // AppInfo gives the modulus and exponent as hex strings, so they are parsed in base 16 and
        // compared with the values read straight from the certificate.
        assertEquals(key.getModulus(), new BigInteger(info.getModulus(), 16));
        assertEquals(key.getPublicExponent(), new BigInteger(info.getPublicExponent(), 16));

        TestSupport.resetApp();
        // For a package that the package manager doesn't know, the key and modulus come back null
        // and no exception is thrown.
        info = AppInfo.getInstance(named("org.example.gone"));
        assertNull("a package that can't be found has no key", info.getApiKey());
        assertNull(info.getModulus());
    }

    /**
     * Wraps the test application but reports the given package name, so AppInfo looks up that
     * package.
     */
    private static Context named(String packageName) {
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    /**
     * Compares width and height as one string, so a failure shows both sizes at once.
     */
    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
