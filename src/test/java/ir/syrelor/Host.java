package ir.syrelor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import feedserver.FeedServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host's part in tests: lets the app's background threads and posted work run. */
final class Host {

    private Host() {
    }

    /** Starts MainActivity as Android does from the launcher, against the feed server stand-in. */
    static MainActivity start() throws Exception {
        return launch().get();
    }

    /** As start, but hands back the controller, so a test can take the app away and back. */
    static ActivityController<MainActivity> launch() throws Exception {
        FeedServer.start();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The list layout of the tab at position, once that tab's fragment has its view. */
    static LinearLayout list(MainActivity activity, int position) {
        Fragment tab = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainActivity_pager + ":" + position);
        return (LinearLayout) tab.getView().findViewById(R.id.feedList_layout);
    }

    /** Opens the menu from the etc image and picks the entry with the given title. */
    static void menu(MainActivity activity, String title) {
        activity.findViewById(R.id.mainActivity_imgEtc).performClick();
        ListView entries = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++)
            if (entries.getAdapter().getItem(i).toString().equals(title))
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Touches the view as a finger does: down, held for heldMillis, up. */
    static void touch(View view, long heldMillis) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(heldMillis));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the device off the network, or back onto Wi-Fi. */
    static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
