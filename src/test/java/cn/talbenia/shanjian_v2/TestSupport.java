package cn.talbenia.shanjian_v2;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import cn.talbenia.shanjian_v2.activity.MainActivity;
import cn.talbenia.shanjian_v2.activity.SplashActivity;

/** Drives the app as Android would under Robolectric, and runs the stand-in servers of stubs/. */
public final class TestSupport {

    /** The app keeps singletons in static fields; each test starts from a fresh process state. */
    public static void resetApp() throws Exception {
        String[] classes = { "cn.talbenia.shanjian_v2.activity.ActivityStack",
                "cn.talbenia.shanjian_v2.database.DatabaseHelper", "cn.talbenia.shanjian_v2.util.AppConfig",
                "cn.talbenia.shanjian_v2.util.NetworkChecker", "cn.talbenia.shanjian_v2.util.NetworkUtils",
                "cn.talbenia.shanjian_v2.util.UserSettings", "cn.talbenia.seal.sdk.e.AppInfo",
                "cn.talbenia.seal.sdk.e.DeviceInfo", "cn.talbenia.seal.sdk.openapi.ApiKeyChecker",
                "cn.talbenia.seal.sdk.openapi.SealLogoApi", "cn.talbenia.seal.sdk.ui.SealLogoView" };
        for (String name : classes) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        cn.talbenia.shanjian_v2.util.AppConfig.pageSize = 10;
    }

    /**
     * Lets the app's worker threads run and the main looper's clock go on, 100 ms a step, until the
     * condition holds (10 s of real time at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(Duration.ofMillis(100));
        }
    }

    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Creates, starts and resumes the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from, intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Gives the app's package its signing certificate, as a device's package manager does: app-cert.der,
     * a self-signed RSA certificate made once with keytool.
     */
    public static void signApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { signature("/app-cert.der") };
    }

    /** A package signature holding the certificate of that test resource. */
    public static Signature signature(String resource) throws Exception {
        try (InputStream in = TestSupport.class.getResourceAsStream(resource)) {
            return new Signature(in.readAllBytes());
        }
    }

    /** Starts the signed app's launcher activity and follows it to the main screen with its first page shown. */
    public static MainActivity launchApp() throws Exception {
        signApp();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = next(splash);
        waitFor(() -> main.findViewById(xt.com.sjsm.id20274.R.id.webView).getVisibility() == android.view.View.VISIBLE);
        return main;
    }

    /** Installs an app that takes shared text, as a device has (the share dialog lists it). */
    public static ComponentName addShareTarget() throws Exception {
        ComponentName target = new ComponentName("org.example.chat", "org.example.chat.ShareActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(target, filter);
        return target;
    }

    /** Presses and releases a key on the activity, as the device's keys do. */
    public static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main menu (MENU key), clicks the item and returns the screen it opened. */
    public static <T extends Activity> T openFromMenu(MainActivity main, int item) throws Exception {
        press(main, KeyEvent.KEYCODE_MENU);
        clickInDialog(item);
        return next(main);
    }

    /** Clicks the view with that id in the dialog shown last. */
    public static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts one of stubs/server's programs on 127.0.0.1 and waits until it takes connections. */
    public static Process startServer(String program, int port, String... args) throws Exception {
        String[] command = new String[args.length + 3];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = "stubs/server/" + program;
        command[2] = String.valueOf(port);
        System.arraycopy(args, 0, command, 3, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/" + program + ".log")).start();
        for (int i = 0; i < 300 && process.isAlive(); i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return process;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new IllegalStateException(program + " did not start on port " + port + ", see target/" + program + ".log");
    }
}
