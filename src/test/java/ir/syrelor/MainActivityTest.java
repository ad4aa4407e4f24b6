/*
 * Checks a fresh MainActivity on first run: seven categories in CONTENT order with CONTENT[10]
 * last, and the player's stop button hidden while nothing plays.
 */
package ir.syrelor;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstRunShowsEnabledCategoriesWithPodcastLast() throws Exception {
        MainActivity activity = Host.start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mainActivity_pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(MainActivity.CONTENT[3], pager.getAdapter().getPageTitle(3));
        // Position 4 already holds CONTENT[8], so CONTENT[4] to CONTENT[7] start switched off.
        assertEquals(MainActivity.CONTENT[8], pager.getAdapter().getPageTitle(4));
        assertEquals(MainActivity.CONTENT[10], pager.getAdapter().getPageTitle(6));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mainActivity_imgStop).getVisibility());
    }
}
