/*
 * Checks the long-press dialog of a feed row. On each of three passes the test holds the first
 * row's title for a second, picks one dialog entry, checks that the dialog closed and records the
 * intent that entry started. The three intents must open the item's link in a browser, share the
 * title and link through a chooser, and prefill an SMS with the title.
 */
package ir.syrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FeedRowTest {

    @Test
    public void longPressOffersBrowserShareAndSms() throws Exception {
        MainActivity activity = Host.start();
        LinearLayout list = Host.list(activity, 0);
        // Uses getChildCount, so the loaded list must hold just the ten rows.
        Host.waitFor(() -> list.getChildCount() == 10);
        int[] choices = {R.id.feedDialog_tvOpenBrowser, R.id.feedDialog_tvSendTo, R.id.feedDialog_tvSendToMsg};
        Intent[] started = new Intent[3];
        for (int i = 0; i < 3; i++) {
            // Held 1000 ms, long enough to count as a long press; each pass presses again because
            // picking an entry closes the dialog.
            Host.touch(list.getChildAt(0).findViewById(R.id.feedRow_tvNews), 1000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(choices[i]).performClick();
            assertFalse(dialog.isShowing());
            started[i] = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("http://news.example/item/101", started[0].getDataString());
        // Sharing goes through a chooser whose EXTRA_INTENT wraps the ACTION_SEND intent.
        Intent share = started[1].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a newline, then the link.
        assertEquals("خبر شماره 1\nhttp://news.example/item/101", share.getStringExtra(Intent.EXTRA_TEXT));
        // The SMS intent is recognised by this MIME type, with the title as its body.
        assertEquals("vnd.android-dir/mms-sms", started[2].getType());
        assertEquals("خبر شماره 1", started[2].getStringExtra("sms_body"));
        assertNull(shadowOf(activity).getNextStartedActivity()); // the long presses opened no item too
    }
}
