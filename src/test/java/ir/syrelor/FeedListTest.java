/*
 * Robolectric tests of a feed tab's paged list against the FeedServer. The first page fills ten
 * rows, and scrolling to the bottom fetches the next page. Refresh empties the list and reloads
 * it, and a failed load leaves a retry button at the end. Each answer is cached in a file named
 * after its request address. Loading happens off the main thread and its results are posted back,
 * so every check polls through Host.waitFor.
 */
package ir.syrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.syrelor.internet.Internet;
import ir.syrelor.ui.FeedRow;
import ir.syrelor.ui.NasimScrollView;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest {

    /**
     * Counts only FeedRow children, because the list can also end with a retry Button or another
     * view, so getChildCount alone could overcount.
     */
    private static int rows(LinearLayout list) {
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof FeedRow)
                rows++;
        return rows;
    }

    private static void scrollToBottom(LinearLayout list) throws Exception {
        NasimScrollView scroll = (NasimScrollView) list.getParent();
        // Waits until the list is taller than its scroll view; before that, scrollTo has no effect
        // and no next page is requested.
        Host.waitFor(() -> list.getHeight() > scroll.getHeight());
        // ScrollView clamps the offset to the furthest it can reach, so scrolling by the list's
        // full height lands at the bottom.
        scroll.scrollTo(0, list.getHeight());
    }

    @Test
    public void tabLoadsFirstPageThenNextOnScrollAndRefreshReloads() throws Exception {
        MainActivity activity = Host.start();
        LinearLayout list = Host.list(activity, 0);
        // Page 1 holds ten items.
        Host.waitFor(() -> rows(list) == 10);
        assertEquals("خبر شماره 1", ((TextView) list.getChildAt(0).findViewById(R.id.feedRow_tvNews)).getText());
        // The date appears exactly in this year-month-day form.
        assertEquals("2026-12-02", ((TextView) list.getChildAt(0).findViewById(R.id.feedRow_tvDate)).getText());

        scrollToBottom(list);
        // Page 2 adds two items, so twelve rows show that the second page arrived, ending with
        // item 12 at index 11.
        Host.waitFor(() -> rows(list) == 12);
        assertEquals("خبر شماره 12", ((TextView) list.getChildAt(11).findViewById(R.id.feedRow_tvNews)).getText());

        activity.findViewById(R.id.mainActivity_imgRefresh).performClick();
        // The rows are cleared at once by the click itself, before the reload answers.
        assertEquals(0, rows(list));
        // The layout after the list is cleared scrolls it back to the top before the reload answers;
        // that scroll must not start a second load, so the next page is page 2 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Host.waitFor(() -> rows(list) == 10);
        scrollToBottom(list);
        // Twelve again, rather than more, shows that the next page after the reload is page 2.
        Host.waitFor(() -> rows(list) == 12);
    }

    @Test
    public void networkErrorShowsToastAndRetryLoadsAgain() throws Exception {
        // The device is offline before start, so the first load fails.
        Host.network(false);
        MainActivity activity = Host.start();
        LinearLayout list = Host.list(activity, 0);
        // The failed load appends a retry Button as the list's last child.
        Host.waitFor(() -> list.getChildAt(list.getChildCount() - 1) instanceof Button);
        assertEquals("مشکل در شبکه", ShadowToast.getTextOfLatestToast());

        Host.network(true);
        // a second tap while the first retry loads must not load the page again beside it
        Host.touch(list.getChildAt(list.getChildCount() - 1), 0);
        Host.touch(list.getChildAt(list.getChildCount() - 1), 0);
        // Waits for at least ten rows, then gives any extra load half a second to finish and post;
        // exactly ten shows that the second tap started nothing.
        Host.waitFor(() -> rows(list) >= 10);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, rows(list));
    }

    @Test
    public void aTabShownAgainLoadsThePageAfterItsRows() throws Exception {
        MainActivity activity = Host.start();
        Host.waitFor(() -> rows(Host.list(activity, 0)) == 10);
        scrollToBottom(Host.list(activity, 0));
        Host.waitFor(() -> rows(Host.list(activity, 0)) == 12);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mainActivity_pager);
        pager.setCurrentItem(2, false); // two tabs away, the first tab's view is dropped
        pager.setCurrentItem(0, false);
        LinearLayout list = Host.list(activity, 0);
        // The rebuilt view shows the twelve rows kept from before, and the scroll after it must
        // not repeat page 2.
        Host.waitFor(() -> rows(list) == 12);
        scrollToBottom(list);
        // Waits until a FeedRow is last again, meaning the fetch ended; twelve rows, not fourteen,
        // shows page 2's two items were not added twice.
        Host.waitFor(() -> list.getChildAt(list.getChildCount() - 1) instanceof FeedRow);
        assertEquals(12, rows(list));
    }

    @Test
    public void leavingWhileTheTabLoadsAndComingBackShowsTheRows() throws Exception {
        Host.network(false);
        ActivityController<MainActivity> app = Host.launch();
        LinearLayout list = Host.list(app.get(), 0);
        Host.waitFor(() -> list.getChildAt(list.getChildCount() - 1) instanceof Button);
        Host.network(true);
        list.getChildAt(list.getChildCount() - 1).performClick(); // the retry's page is handled after the user left
        // Walks the activity through leaving and returning; the rows must still land in the same
        // list view.
        app.pause().stop().restart().start().resume();
        Host.waitFor(() -> rows(list) == 10);
    }

    @Test
    public void offlineShowsTheCachedAnswer() throws Exception {
        MainActivity online = Host.start();
        Host.waitFor(() -> rows(Host.list(online, 0)) == 10);
        // The request address for page 1 of category 1, as the app builds it.
        String address = Internet.BASE_ADDRESS + "/app/feedList?key=YOUR_API_KEY&name=syrelor&RssFeed_page=1&category=1&appkey=YOUR_APP_KEY";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(address.getBytes(StandardCharsets.UTF_8));
        // The cache file name is the address's MD5, read as a positive number and written as 32
        // lowercase hex digits, with leading zeros kept.
        assertTrue(new File(online.getCacheDir(), String.format("%032x", new BigInteger(1, md5))).exists());

        Host.network(false);
        MainActivity offline = Host.start();
        // With the network gone, a new MainActivity still shows ten rows, read from the file
        // checked above.
        Host.waitFor(() -> rows(Host.list(offline, 0)) == 10);
    }
}
