/*
 * Tests the item screen, which gets a feed_id extra, loads that item while a wait dialog shows,
 * and then fills in the title, text and date. The tests reach it from a tapped title and stop and
 * restart it mid-load. They also check that id 999 ends in a network-error toast and a closed
 * screen, and that cancelling the wait dialog closes it.
 */
package ir.syrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import feedserver.FeedServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedViewActivityTest {

    /** The item screen for id, built as Android builds it and not yet started. */
    private static ActivityController<FeedViewActivity> screen(String id) throws Exception {
        // Starts the feed server so the screen's request has something to answer.
        FeedServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedViewActivity.class);
        // Returns the controller unstarted, so each test decides how far to drive the lifecycle.
        return Robolectric.buildActivity(FeedViewActivity.class, intent.putExtra("feed_id", id));
    }

    @Test
    public void tappingATitleOpensAndShowsTheItem() throws Exception {
        MainActivity main = Host.start();
        LinearLayout list = Host.list(main, 0);
        Host.waitFor(() -> list.getChildCount() == 10);
        // Row 1 is the second item, so the screen should show item 2.
        list.getChildAt(1).findViewById(R.id.feedRow_tvNews).performClick();
        // The tap only records the started intent; the test builds the item screen from it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedViewActivity.class.getName(), opened.getComponent().getClassName());

        FeedViewActivity view = Robolectric.buildActivity(FeedViewActivity.class, opened).setup().get();
        TextView title = (TextView) view.findViewById(R.id.feedView_tvTitle);
        // The title stays empty until the load is shown, so waiting on it avoids racing the
        // background fetch.
        Host.waitFor(() -> title.getText().length() > 0);
        assertEquals("خبر شماره 2", title.getText());
        assertEquals("متن کامل خبر شماره 2.", ((TextView) view.findViewById(R.id.feedView_tvDesc)).getText());
        assertEquals("2026-12-03", ((TextView) view.findViewById(R.id.feedView_tvDate)).getText());
        // Once the item is shown, the wait dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void leavingWhileItLoadsAndComingBackShowsTheItem() throws Exception {
        // Driven step by step instead of through setup(), so the screen can be paused and stopped
        // while its load is still running.
        ActivityController<FeedViewActivity> screen = screen("103").create().start().resume();
        screen.pause().stop().restart().start().resume(); // the user leaves before the item is shown, and comes back
        TextView title = (TextView) screen.get().findViewById(R.id.feedView_tvTitle);
        Host.waitFor(() -> title.getText().length() > 0);
        // After coming back, the item is shown and the wait dialog is gone.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anErrorShowsAToastAndCloses() throws Exception {
        FeedViewActivity view = screen("999").setup().get();
        // Polls until the error closes the screen.
        Host.waitFor(view::isFinishing);
        assertEquals("مشکل در شبکه", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancellingTheWaitCloses() throws Exception {
        FeedViewActivity view = screen("101").setup().get();
        // The dialog is cancelled straight away, while the item is still loading.
        ShadowDialog.getLatestDialog().cancel();
        // Runs the work the cancel posted before checking that the screen is closing.
        shadowOf(view.getMainLooper()).idle();
        assertTrue(view.isFinishing());
    }
}
