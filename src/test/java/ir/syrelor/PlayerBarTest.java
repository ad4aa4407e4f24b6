/*
 * Tests the player bar on MainActivity. Play, previous and next send PlayerService a podcast_url
 * from the list the podcast tab loaded, and stop sends "stop". The bar's title and stop button
 * follow these taps. Without a loaded list the buttons only switch to the podcast tab at position
 * 6. A PlayerService reported as running at start makes MainActivity open on that tab with the
 * current title.
 */
package ir.syrelor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerBarTest {

    /** Taps a player bar button and returns the podcast address it asked the service to play. */
    private static String tap(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        // Each tap is expected to start the service once; this takes that start off the recorded
        // queue.
        return shadowOf(activity.getApplication()).getNextStartedService().getStringExtra("podcast_url");
    }

    private static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.mainActivity_tvPodcastTitle)).getText().toString();
    }

    @Test
    public void withNoPodcastListTheButtonsSwitchToThePodcastTab() throws Exception {
        MainActivity activity = Host.start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mainActivity_pager);
        for (int button : new int[]{R.id.mainActivity_imgPlay, R.id.mainActivity_imgPrev, R.id.mainActivity_imgNext}) {
            // Back to tab 0 before each button, so each button's switch is seen on its own.
            pager.setCurrentItem(0);
            activity.findViewById(button).performClick();
            assertEquals(6, pager.getCurrentItem());
        }
    }

    @Test
    public void buttonsPlayStopAndWrapAroundTheList() throws Exception {
        MainActivity activity = Host.start();
        PodcastTest.openPodcastTab(activity);
        // With nothing played yet, previous wraps from the start to the last of the three
        // podcasts.
        assertEquals("http://media.example/podcast/3.mp3", tap(activity, R.id.mainActivity_imgPrev));
        assertEquals("گزارش ویژه", title(activity));
        // Next from the last wraps around to the first.
        assertEquals("http://media.example/podcast/1.mp3", tap(activity, R.id.mainActivity_imgNext));
        // Play sends the current podcast again instead of moving on.
        assertEquals("http://media.example/podcast/1.mp3", tap(activity, R.id.mainActivity_imgPlay));
        assertEquals("گفتگوی هفته", title(activity));
        // Stop sends "stop" in the same extra, clears the title and hides the stop button.
        assertEquals("stop", tap(activity, R.id.mainActivity_imgStop));
        assertEquals("", title(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mainActivity_imgStop).getVisibility());
    }

    @Test
    public void aRunningPlayerShowsThePodcastTabAndItsTitleAtStart() throws Exception {
        MainActivity first = Host.start();
        PodcastTest.openPodcastTab(first);
        tap(first, R.id.mainActivity_imgNext);
        RunningServiceInfo running = new RunningServiceInfo();
        running.service = new ComponentName(first, PlayerService.class);
        ActivityManager manager = (ActivityManager) first.getSystemService(Context.ACTIVITY_SERVICE);
        // Reports PlayerService as running to the activity manager for the next start.
        shadowOf(manager).setServices(Collections.singletonList(running));

        MainActivity again = Host.start();
        assertEquals(6, ((ViewPager) again.findViewById(R.id.mainActivity_pager)).getCurrentItem());
        // Next from the start picked the second podcast, and the new activity shows its title.
        assertEquals("مرور خبرها", title(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.mainActivity_imgStop).getVisibility());
    }
}
