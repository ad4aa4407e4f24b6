/*
 * Tests the podcast tab, the last tab. It lists three podcasts, which the application object also
 * holds. Tapping a row's title or play image asks PlayerService to play that row's address and
 * updates the player bar, and refresh empties the tab before reloading it. openPodcastTab is also
 * used by the player tests.
 */
package ir.syrelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.syrelor.ui.PodcastRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PodcastTest {

    /** Taps the last tab, the podcast tab, and waits for its rows. */
    static LinearLayout openPodcastTab(MainActivity activity) throws Exception {
        // The indicator's first child holds one view per tab, in tab order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.mainActivity_indicator)).getChildAt(0);
        tabs.getChildAt(tabs.getChildCount() - 1).performClick();
        // A tab's index among those views is its pager position, which Host.list needs.
        LinearLayout list = Host.list(activity, tabs.getChildCount() - 1);
        // Waits by type, because the list holds something other than a PodcastRow until the
        // podcasts arrive.
        Host.waitFor(() -> list.getChildAt(0) instanceof PodcastRow);
        return list;
    }

    @Test
    public void podcastTabListsThePodcastsAndPlaysATappedOne() throws Exception {
        MainActivity activity = Host.start();
        LinearLayout list = openPodcastTab(activity);
        assertEquals(3, list.getChildCount());
        // The application object keeps the same three podcasts the tab shows.
        assertEquals(3, ((GlobalApp) activity.getApplication()).getmPodcasts().size());

        // Row 1 is the second podcast, 2.mp3.
        list.getChildAt(1).findViewById(R.id.podcastRow_tvNews).performClick();
        Intent play = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), play.getComponent().getClassName());
        assertEquals("http://media.example/podcast/2.mp3", play.getStringExtra("podcast_url"));
        assertEquals("مرور خبرها", ((TextView) activity.findViewById(R.id.mainActivity_tvPodcastTitle)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainActivity_imgStop).getVisibility());

        // The play image starts the same request as the title; row 2 is 3.mp3.
        list.getChildAt(2).findViewById(R.id.podcastRow_imgPlay).performClick();
        assertEquals("http://media.example/podcast/3.mp3",
                shadowOf(activity.getApplication()).getNextStartedService().getStringExtra("podcast_url"));
    }

    @Test
    public void refreshReloadsThePodcastTab() throws Exception {
        MainActivity activity = Host.start();
        LinearLayout list = openPodcastTab(activity);
        activity.findViewById(R.id.mainActivity_imgRefresh).performClick();
        // Right after refresh the list holds a single child, so the wait below checks both the
        // count and the type of the first child.
        assertEquals(1, list.getChildCount());
        Host.waitFor(() -> list.getChildCount() == 3 && list.getChildAt(0) instanceof PodcastRow);
    }
}
