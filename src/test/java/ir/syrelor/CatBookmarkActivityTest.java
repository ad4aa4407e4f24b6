/*
 * Robolectric tests of the category chooser. Each test opens the chooser through MainActivity's
 * menu, changes its check boxes, presses back, and then inspects the tabs of the MainActivity that
 * back starts. The tests check the tab count, the tab order and which category stays when every
 * box is cleared.
 */
package ir.syrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatBookmarkActivityTest {

    /** Opens the chooser from MainActivity's menu, as the user does. */
    private static CatBookmarkActivity openChooser() throws Exception {
        MainActivity main = Host.start();
        Host.menu(main, "انتخاب منابع");
        // Opening from the menu only records the chooser's intent, so the test builds the chooser
        // from that intent.
        return Robolectric.buildActivity(CatBookmarkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Presses back and returns the tabs of the MainActivity that it starts. */
    private static ViewPager back(CatBookmarkActivity chooser) {
        // MainActivity finishes when it opens the chooser (see MenuTest), so back starts a new one
        // instead of returning to one.
        chooser.onBackPressed();
        Intent main = shadowOf(chooser).getNextStartedActivity();
        return (ViewPager) Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.mainActivity_pager);
    }

    @Test
    public void aChangedChoiceIsSavedAndBackRebuildsTheTabs() throws Exception {
        CatBookmarkActivity chooser = openChooser();
        LinearLayout boxes = (LinearLayout) chooser.findViewById(R.id.bookmark_layout);
        // There is one box fewer than CONTENT: CONTENT[10], the last tab, has no box and stays
        // even when every box is cleared.
        assertEquals(MainActivity.CONTENT.length - 1, boxes.getChildCount());
        assertTrue(((CheckBox) boxes.getChildAt(3)).isChecked());
        // On first run, box 3 is on and box 4 is off, which matches the first-run tabs, where
        // CONTENT[8] follows CONTENT[3].
        assertFalse(((CheckBox) boxes.getChildAt(4)).isChecked());

        // Unchecking box 0 and checking box 5 takes one category out and puts one in, so the count
        // stays at seven.
        boxes.getChildAt(0).performClick();
        boxes.getChildAt(5).performClick();
        ViewPager tabs = back(chooser);
        assertEquals(7, tabs.getAdapter().getCount());
        // Tabs follow CONTENT order: with CONTENT[0] gone, CONTENT[1] leads, and CONTENT[5] now
        // sits between CONTENT[3] and CONTENT[8] at position 3.
        assertEquals(MainActivity.CONTENT[1], tabs.getAdapter().getPageTitle(0));
        assertEquals(MainActivity.CONTENT[5], tabs.getAdapter().getPageTitle(3));
    }

    @Test
    public void selectAllAndSelectNone() throws Exception {
        CatBookmarkActivity chooser = openChooser();
        chooser.findViewById(R.id.bookmark_btnSelectAll).performClick();
        // Select all gives one tab per CONTENT entry, including the one without a box.
        assertEquals(MainActivity.CONTENT.length, back(chooser).getAdapter().getCount());

        chooser = openChooser();
        chooser.findViewById(R.id.bookmark_btnSelectNone).performClick();
        ViewPager tabs = back(chooser);
        // Select none leaves only CONTENT[10], the category that has no box.
        assertEquals(1, tabs.getAdapter().getCount());
        assertEquals(MainActivity.CONTENT[10], tabs.getAdapter().getPageTitle(0));
    }
}
