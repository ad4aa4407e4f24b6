/*
 * Tests the popup menu opened from the etc image or the menu key. Choosing categories finishes
 * MainActivity and starts the chooser. Clearing the cache removes files but keeps folders. Sending
 * the app starts one chooser per package file with the app's name. The about dialog's address is a
 * link.
 */
package ir.syrelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void menuKeyOpensTheMenuAndChooseCategoriesOpensTheChooser() throws Exception {
        MainActivity activity = Host.start();
        // Both down and up are sent, as a real key press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());

        Host.menu(activity, "انتخاب منابع");
        // MainActivity finishes as it starts the chooser, so back from the chooser has to start a
        // new one.
        assertTrue(activity.isFinishing());
        assertEquals(CatBookmarkActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearCacheDeletesTheFilesInTheCacheFolder() throws Exception {
        MainActivity activity = Host.start();
        // After the first page loads, the cache holds that page's answer file.
        Host.waitFor(() -> Host.list(activity, 0).getChildCount() == 10);
        File folder = new File(activity.getCacheDir(), "folder");
        // A folder in the cache lets the test see that only files are deleted.
        assertTrue(folder.mkdir());
        Host.menu(activity, "خالی کردن حافظه");
        // Of the answer file and the folder, only the folder is left.
        assertEquals(1, activity.getCacheDir().list().length);
        assertTrue(folder.exists());
        assertEquals("حافظه ی گذشته نرم افزار خالی شد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendTheAppSharesEachInstalledPackageFile() throws Exception {
        File folder = new File("/data/app");
        // made is true only when the test created /data/app, so the cleanup removes only what the
        // test added.
        boolean made = !folder.exists() && folder.mkdirs();
        // Two package files with the app's name, so the menu must offer each one.
        File[] packages = {new File(folder, "ir.syrelor-1.apk"), new File(folder, "ir.syrelor-3.apk")};
        try {
            for (File apk : packages)
                assertTrue(apk.createNewFile());
            MainActivity activity = Host.start();
            Host.menu(activity, "ارسال نرم افزار");
            Set<Object> shared = new HashSet<>();
            for (File apk : packages) {
                Intent chooser = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // Each chooser wraps a send intent whose EXTRA_STREAM is one file; a set keeps the
                // check free of the order the files are listed in.
                shared.add(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
            }
            assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(packages[0]), Uri.fromFile(packages[1]))), shared);
            // No third start: nothing is shared beyond the two files.
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        } finally {
            for (File apk : packages)
                apk.delete();
            if (made) {
                folder.delete();
                // /data is removed too, which only succeeds when it is empty.
                folder.getParentFile().delete();
            }
        }
    }

    @Test
    public void aboutShowsALinkedAddress() throws Exception {
        MainActivity activity = Host.start();
        Host.menu(activity, "درباره ما");
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        TextView link = (TextView) about.findViewById(R.id.aboutus_tvLink);
        // spans[0] below fails if the text carries no URLSpan.
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals("http://www.feedserver.example", spans[0].getURL());
    }
}
