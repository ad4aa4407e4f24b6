/*
 * Drives PlayerService with Robolectric's media player shadow. Each test registers fake media for
 * a podcast address, taps that podcast in a fresh MainActivity and feeds the recorded start intent
 * to a service built by hand. The tests check the foreground notification's playing-time text and
 * that choosing another podcast releases the first player. They also check that the service stops
 * when asked, on a player error and at the end of the media. The controller is kept in a field so
 * the After method can destroy it after every test.
 */
package ir.syrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    /**
     * The first podcast's address; media registered under it is what the shadow player plays.
     */
    private static final String URL = "http://media.example/podcast/1.mp3";

    private MainActivity activity;
    private ServiceController<PlayerService> player;

    /** Taps the first podcast and hands its play request to the service, as Android would. */
    private PlayerService play(ShadowMediaPlayer.MediaInfo media) throws Exception {
        // Registered first, so the shadow player has media to play when the service sets this
        // address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), media);
        activity = Host.start();
        PodcastTest.openPodcastTab(activity).getChildAt(0).findViewById(R.id.podcastRow_tvNews).performClick();
        // startCommand(0, 1) means no flags and start id 1; later commands in a test use id 2.
        player = Robolectric.buildService(PlayerService.class, shadowOf(activity.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // Runs the preparation and playback work the command posted.
        shadowOf(Looper.getMainLooper()).idle();
        return player.get();
    }

    private String notificationText() {
        return shadowOf(shadowOf(player.get()).getLastForegroundNotification()).getContentText().toString();
    }

    @After
    public void destroy() {
        player.destroy();
    }

    @Test
    public void playsWithATickingNotificationUntilStopped() throws Exception {
        // 125000 ms of media with no preparation delay; 125 s prints as 2:05.
        PlayerService service = play(new ShadowMediaPlayer.MediaInfo(125000, 0));
        assertEquals("در حال پخش", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of looper time put playback at 3000 ms, shown as 0:03 of 2:05.
        Host.waitFor(() -> notificationText().equals("در حال پخش 0:03 از 2:05"));

        activity.findViewById(R.id.mainActivity_imgStop).performClick();
        Intent stop = shadowOf(activity.getApplication()).getNextStartedService();
        // The stop button's intent goes to the same service as a second command, and the service
        // must stop itself.
        player.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void anotherPodcastReleasesTheFirstAndPlays() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
            // Players are kept in creation order, so index 0 is the first podcast's.
            players.add(created);
        });
        PlayerService service = play(new ShadowMediaPlayer.MediaInfo(125000, 0));
        // The second podcast is 60 s long with a 3000 ms preparation delay, so the new player is
        // preparing for a while after the switch.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/podcast/2.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 3000));
        PodcastTest.openPodcastTab(activity).getChildAt(1).findViewById(R.id.podcastRow_tvNews).performClick();
        player.withIntent(shadowOf(activity.getApplication()).getNextStartedService()).startCommand(0, 2);
        Thread.sleep(1500); // the first podcast's ticks must not ask the second player while it prepares
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // END is the state after release, so the first player was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Of the 4 s idled, 3 s went to preparing, leaving one second played: 0:01 of 1:00.
        Host.waitFor(() -> notificationText().equals("در حال پخش 0:01 از 1:00"));
    }

    @Test
    public void anErrorShowsAToastAndStops() throws Exception {
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(125000, 0);
        // An error is scheduled one second into playback.
        media.scheduleErrorAtOffset(1000, 1, 0);
        PlayerService service = play(media);
        // Two seconds pass the error's one-second offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("مشکل در پخش پادکست", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void completionStops() throws Exception {
        PlayerService service = play(new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Six seconds of looper time run past the end of the 5000 ms media.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
