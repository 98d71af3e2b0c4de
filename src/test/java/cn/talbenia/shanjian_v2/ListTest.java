/*
 * Exercises the favourites and push history screens reached from settings. Rows are seeded through
 * FavoriteDao and PushMessageDao, then each list is paged ten at a time through its load more
 * footer, opened to a detail page and emptied in manage mode. Each list is an XListView whose
 * adapter wraps the real rows between a header at position 0 and a footer at the end, so helpers
 * unwrap it to count rows and click positions start at 1. Rows arrive later, so tests poll with
 * waitFor.
 */
package cn.talbenia.shanjian_v2;

import static cn.talbenia.shanjian_v2.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talbenia.shanjian_v2.activity.DetailViewActivity;
import cn.talbenia.shanjian_v2.activity.SettingActivity;
import cn.talbenia.shanjian_v2.bean.FavoriteItem;
import cn.talbenia.shanjian_v2.bean.PushMessage;
import cn.talbenia.shanjian_v2.database.FavoriteDao;
import cn.talbenia.shanjian_v2.database.PushMessageDao;
import cn.talbenia.shanjian_v2.listener.TaskManager;
import cn.talbenia.shanjian_v2.view.XListView;
import xt.com.sjsm.id20274.R;

/** Favourites and push history, paged ten a page, opened from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    /**
     * The settings screen each test starts from, opened through the main menu's setting item.
     */
    private SettingActivity settings;

    @Before
    public void start() throws Exception {
        resetApp();
        settings = openFromMenu(launchApp(), R.id.bMenu_setting);
    }

    /**
     * Unwraps the HeaderViewListAdapter so counts leave out the header and footer.
     */
    private static ListAdapter rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The view the list shows at that position (0 is the header, the last one the "load more" footer). */
    private static View view(XListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static View footer(XListView list) {
        return view(list, list.getAdapter().getCount() - 1);
    }

    /**
     * Adds page 1 up to page count in order, and the lists show the newest first, so page count
     * ends up at position 1.
     */
    private static void addFavorites(int count) {
        for (int i = 1; i <= count; i++) {
            FavoriteItem item = new FavoriteItem();
            item.title = "page " + i;
            item.url = "http://127.0.0.1:18613/p" + i;
            item.dateTime = "01月02日";
            new FavoriteDao(RuntimeEnvironment.getApplication()).addFavorite(item);
        }
    }

    /**
     * Clicks "load more" and waits for the screen's page loader to finish with the main thread held:
     * the rows that the list draws stay as they were until the main thread takes the page.
     */
    private static void loadMore(Activity screen, XListView list) throws Exception {
        int shown = rows(list).getCount();
        footer(list).performClick();
        // Any declared TaskManager field of the screen is found by reflection and polled while it
        // reports running, up to 500 times at 20 ms, ten seconds at most.
        for (Field field : screen.getClass().getDeclaredFields()) {
            if (field.getType() == TaskManager.class) {
                field.setAccessible(true);
                TaskManager loader = (TaskManager) field.get(screen);
                for (int i = 0; i < 500 && loader.isRunning(); i++) {
                    Thread.sleep(20);
                }
            }
        }
        // The loader is done yet the count is unchanged, so a page handed to the adapter off the
        // main thread would fail here.
        assertEquals("rows change on the main thread alone", shown, rows(list).getCount());
    }

    /**
     * Polls until the adapter exists and wraps that many rows, then asserts, so a timeout fails
     * with the actual count.
     */
    private static void waitForRows(XListView list, int count) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && rows(list).getCount() == count);
        assertEquals(count, rows(list).getCount());
    }

    @Test
    public void favouritesPageTenAtATimeAndOpenTheDetailPage() throws Exception {
        // The 25 favourites split into pages of 10, 10 and 5, so the counts run 10, 20 and 25 over
        // two loads.
        addFavorites(25);
        settings.findViewById(R.id.layoutMyFavorite).performClick();
        Activity favorites = next(settings);
        XListView list = favorites.findViewById(R.id.fav_list);
        waitForRows(list, 10);
        assertEquals(View.GONE, favorites.findViewById(R.id.loading).getVisibility());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.btnFavManage).getVisibility());

        // The footer view is taken before loading so its visibility can be watched after the last
        // page.
        View footer = footer(list);
        loadMore(favorites, list);
        waitForRows(list, 20);
        loadMore(favorites, list);
        waitForRows(list, 25);
        // After the third page brings in the last 5 of the 25, the footer hides.
        waitFor(() -> footer.getVisibility() == View.GONE);
        assertEquals("the last page turns \"load more\" off", View.GONE, footer.getVisibility());

        // Position 1 is the first row under the header, the newest favourite, page 25.
        list.performItemClick(null, 1, 0);
        // peekNextStartedActivity reads the intent without consuming it, leaving it for next to
        // open.
        Intent open = shadowOf(favorites).peekNextStartedActivity();
        assertEquals("page 25", open.getStringExtra("STR_TITLE"));
        DetailViewActivity detail = next(favorites);
        assertEquals("page 25", ((android.widget.TextView) detail.findViewById(R.id.textTitle)).getText().toString());
        assertEquals("http://127.0.0.1:18613/p25", shadowOf(detail.webView).getLastLoadedUrl());
    }

    @Test
    public void manageModeDeletesTheCheckedFavourites() throws Exception {
        addFavorites(3);
        settings.findViewById(R.id.layoutMyFavorite).performClick();
        Activity favorites = next(settings);
        XListView list = favorites.findViewById(R.id.fav_list);
        waitForRows(list, 3);
        Button manage = favorites.findViewById(R.id.btnFavManage);
        manage.performClick();
        assertEquals(favorites.getString(R.string.cancel), manage.getText().toString());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.btnDelFav).getVisibility());
        // In manage mode, clicking rows 1 and 3 marks them, and deleting leaves only the middle
        // one, page 2.
        list.performItemClick(view(list, 1), 1, 0); // page 3
        list.performItemClick(view(list, 3), 3, 0); // page 1
        favorites.findViewById(R.id.btnDelFav).performClick();
        waitForRows(list, 1);
        assertEquals("page 2", ((FavoriteItem) rows(list).getItem(0)).title);
        assertEquals(1, new FavoriteDao(RuntimeEnvironment.getApplication()).count());
        assertEquals(View.GONE, favorites.findViewById(R.id.btnDelFav).getVisibility());
    }

    @Test
    public void pushHistoryPagesDeletesAndShowsEmptyText() throws Exception {
        // Twelve messages make one full page of 10 and a second page of 2.
        for (int i = 1; i <= 12; i++) {
            PushMessage message = new PushMessage();
            message.title = "news " + i;
            message.url = "http://127.0.0.1:18613/n" + i;
            new PushMessageDao(RuntimeEnvironment.getApplication()).addMessage(message);
        }
        settings.findViewById(R.id.layoutMessageHistory).performClick();
        Activity history = next(settings);
        XListView list = history.findViewById(R.id.pMess_list);
        waitForRows(list, 10);
        loadMore(history, list);
        waitForRows(list, 12);

        // Position 2 is the second newest message, news 11, and opening it passes its url as
        // STR_URL.
        list.performItemClick(null, 2, 0);
        assertEquals("http://127.0.0.1:18613/n11",
                shadowOf(history).getNextStartedActivity().getStringExtra("STR_URL"));

        history.findViewById(R.id.btnMsgManage).performClick();
        // Positions 1 to 12 mark every loaded row, so deleting empties the history.
        for (int position = 1; position <= 12; position++) {
            list.performItemClick(view(list, position), position, 0);
        }
        history.findViewById(R.id.btnDel).performClick();
        // An empty history shows the empty-list text, hides the manage button and leaves no
        // messages in the database.
        waitFor(() -> history.findViewById(R.id.warn_null_text).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, history.findViewById(R.id.warn_null_text).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.btnMsgManage).getVisibility());
        assertEquals(0, new PushMessageDao(RuntimeEnvironment.getApplication()).count());
    }
}
