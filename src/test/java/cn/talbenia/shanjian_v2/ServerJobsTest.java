/*
 * Runs the app against a local app server process on port 18613 and checks the update prompts,
 * feedback, sharing, and leaving with an unsent draft. Before each test the app's static state is
 * reset, the feedback file is removed and the server's data file is rewritten from stubs/data with
 * any key=value changes for that test. The server process starts once per test and is stopped
 * after it. Tests that need other answers call serve again, which only rewrites the file the
 * running server was started with. Tests that need a failure destroy the process partway through.
 */
package cn.talbenia.shanjian_v2;

import static cn.talbenia.shanjian_v2.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.talbenia.shanjian_v2.activity.AboutActivity;
import cn.talbenia.shanjian_v2.activity.MainActivity;
import cn.talbenia.shanjian_v2.activity.UpdateActivity;
import xt.com.sjsm.id20274.R;

/** The update checks, About (feedback and sharing) and the splash's push check: the app against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Rewritten by every serve call; the server gets its path as an argument.
     */
    private static final File DATA = new File("target/app-server-test.properties");
    /**
     * Deleted before each test, so after a submit it holds only what the server wrote during that
     * test.
     */
    private static final File FEEDBACK = new File("target/app-server-feedback.txt");
    private Process server;

    @Before
    public void setUp() throws Exception {
        resetApp();
        FEEDBACK.delete();
        serve();
    }

    @After
    public void stopServer() throws InterruptedException {
        server.destroy();
        // Waiting for the exit frees the port, so the next test's startServer can't connect to the
        // old process.
        server.waitFor();
    }

    /** The server's data file with the given key=value changes, and the server running on it. */
    private void serve(String... changes) throws Exception {
        Properties data = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/data/app-server.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        // Each change is split at its first '=', so a value may itself contain '='; a change with
        // no '=' makes substring throw.
        for (String change : changes) {
            data.setProperty(change.substring(0, change.indexOf('=')), change.substring(change.indexOf('=') + 1));
        }
        try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(DATA), StandardCharsets.UTF_8)) {
            data.store(out, null);
        }
        // Only the first call in a test starts the process; later calls only change the data.
        if (server == null) {
            server = startServer("AppServer.java", 18613, DATA.getPath(), FEEDBACK.getPath());
        }
    }

    private static AboutActivity openAbout(MainActivity main) throws Exception {
        return openFromMenu(main, R.id.bMenu_about);
    }

    private static String startedClass(android.app.Activity from) {
        // peek leaves the intent queued, so next or getNextStartedActivity can still take it; null
        // means nothing has been started yet.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void aNewerRemoteConfigOpensTheUpdateScreenWhoseButtonOpensTheDownload() throws Exception {
        // A remote config version of 2, above the 1 in the shipped update.xml, makes the app open
        // the update screen.
        serve("configVersion=2");
        MainActivity main = launchApp();
        // The check runs off the main thread, so the test advances time until the update screen's
        // intent shows up.
        waitFor(() -> UpdateActivity.class.getName().equals(startedClass(main)));
        UpdateActivity update = next(main);
        update.findViewById(R.id.btn_commit).performClick();
        Intent download = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:18613/download", download.getDataString());
        // The update screen closes itself after passing the download address to a viewer.
        assertTrue(update.isFinishing());
    }

    @Test
    public void aNewerAppVersionAsksBeforeTheUpdate() throws Exception {
        // A newer latest version alone only asks first, through a confirm dialog, before opening
        // the update screen.
        serve("latestVersionCode=2");
        MainActivity main = launchApp();
        // The latest dialog may be null or a different one at first, so the wait looks for the
        // confirm button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.have_a_new_version), ((TextView) ask.findViewById(R.id.confirm_message)).getText().toString());
        clickInDialog(R.id.btn_confirm);
        assertFalse(ask.isShowing());
        assertEquals(UpdateActivity.class.getName(), startedClass(main));
    }

    @Test
    public void aboutChecksForUpdates() throws Exception {
        AboutActivity about = openAbout(launchApp());
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.current_ver)).getText().toString());
        assertNotNull(((ImageView) about.findViewById(R.id.showLogo)).getDrawable());

        // A minimum version of 2 forces the update: the update screen opens with no dialog.
        serve("minVersionCode=2", "latestVersionCode=2");
        about.findViewById(R.id.update).performClick();
        waitFor(() -> startedClass(about) != null);
        assertEquals("forced", UpdateActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // Lowering the minimum to 1 while latest stays at 2 makes the update optional, so the
        // confirm dialog comes first.
        serve("minVersionCode=1", "latestVersionCode=2");
        about.findViewById(R.id.update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        clickInDialog(R.id.btn_confirm);
        assertEquals("optional, confirmed", UpdateActivity.class.getName(), startedClass(about));

        // With the server stopped the check fails, and the app shows load_error as a toast.
        server.destroy();
        server.waitFor();
        about.findViewById(R.id.update).performClick();
        waitFor(() -> about.getString(R.string.load_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(about.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackIsCountedSentAndThanked() throws Exception {
        AboutActivity about = openAbout(launchApp());
        EditText box = about.findViewById(R.id.editFeedback);
        TextView count = about.findViewById(R.id.text_count);
        // Text of spaces only counts as blank: nothing is sent and no toast appears.
        box.setText("   ");
        about.findViewById(R.id.btnSubmit).performClick();
        assertNull("blank text is not sent", ShadowToast.getLatestToast());

        box.setText("很好用");
        // The counter shows typed characters against a limit of 300; three Chinese characters
        // count as 3.
        assertEquals("3/300", count.getText().toString());
        about.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("提交成功,感谢参与!", ShadowToast.getTextOfLatestToast());
        // A successful submit empties the box.
        assertEquals("", box.getText().toString());
        // The server wrote the text followed by a newline.
        assertEquals("很好用\n", new String(Files.readAllBytes(FEEDBACK.toPath()), StandardCharsets.UTF_8));

        server.destroy();
        server.waitFor();
        box.setText("again");
        about.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "提交失败,请稍候重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("提交失败,请稍候重试!", ShadowToast.getTextOfLatestToast());
        // After a failed submit the text stays in the box so it can be sent again.
        assertEquals("again", box.getText().toString());
    }

    @Test
    public void sharesTheAppWithTheServersTextAndDownloadAddress() throws Exception {
        // The share dialog lists apps that take text/plain ACTION_SEND; without this target its
        // grid would have no item 0.
        addShareTarget();
        AboutActivity about = openAbout(launchApp());
        about.findViewById(R.id.update).performClick();
        // The update check fills AppConfig.serverInfo from the server, and sharing is only tried
        // after that.
        waitFor(() -> cn.talbenia.shanjian_v2.util.AppConfig.serverInfo != null);
        about.findViewById(R.id.share).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("掌上网站，随时随地浏览。 客户端下载地址：http://127.0.0.1:18613/download",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backWithUnsentFeedbackAsksFirst() throws Exception {
        AboutActivity about = openAbout(launchApp());
        ((EditText) about.findViewById(R.id.editFeedback)).setText("draft");
        // Back with text in the box doesn't finish the screen but shows the nocommit_feedback_warn
        // dialog.
        press(about, KeyEvent.KEYCODE_BACK);
        assertFalse(about.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(about.getString(R.string.nocommit_feedback_warn), ((TextView) ask.findViewById(R.id.confirm_message)).getText().toString());
        // Cancel keeps the screen open; a second Back shows the dialog again, and confirming then
        // finishes it.
        clickInDialog(R.id.btn_cancel);
        assertFalse(about.isFinishing());
        press(about, KeyEvent.KEYCODE_BACK);
        clickInDialog(R.id.btn_confirm);
        assertTrue(about.isFinishing());
    }
}
