package cn.talbenia.shanjian_v2;

import static cn.talbenia.shanjian_v2.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.talbenia.shanjian_v2.activity.MainActivity;
import cn.talbenia.shanjian_v2.activity.SplashActivity;
import xt.com.sjsm.id20274.R;

/**
 * The README's start: the app server and seal service stand-ins come up, Android (Robolectric), which
 * signs the app's package as a device does, launches the launcher activity; it goes on to the main
 * screen by itself. A PNG of each screen is saved under target/.
 * Run with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Process server = startServer("AppServer.java", 18613, "stubs/data/app-server.properties", "target/feedback.txt");
        Process seal = startServer("SealService.java", 18614, "stubs/data/seal-service.properties");
        try {
            signApp();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            screenshot(splash, "target/screen-1-splash.png");
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            MainActivity main = next(splash);
            waitFor(() -> main.findViewById(R.id.webView).getVisibility() == View.VISIBLE
                    && main.findViewById(R.id.seal_logo).getWidth() > 0);
            screenshot(main, "target/screen-2-main.png");
        } finally {
            server.destroy();
            seal.destroy();
            server.waitFor();
            seal.waitFor();
        }
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
