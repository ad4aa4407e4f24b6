package ir.syrelor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.syrelor.internet.Internet;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, against the feed server stand-in, lets the tabs load and
 * prints what the screen shows; a picture of it goes to target/screen.png. Not part of the test
 * run: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start();
        System.out.println("feed server stand-in at " + Internet.BASE_ADDRESS);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mainActivity_pager);
        ViewGroup rows = Host.list(activity, pager.getCurrentItem());
        Host.waitFor(() -> rows.getChildAt(0) instanceof ViewGroup);

        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            tabs.append(i == pager.getCurrentItem() ? " [" : "  ").append(pager.getAdapter().getPageTitle(i))
                    .append(i == pager.getCurrentItem() ? "]" : "");
        System.out.println("tabs:" + tabs);
        print(rows);
        TextView title = (TextView) activity.findViewById(R.id.mainActivity_tvPodcastTitle);
        boolean playing = activity.findViewById(R.id.mainActivity_imgStop).getVisibility() == View.VISIBLE;
        System.out.println("player bar: " + (playing ? "playing " + title.getText() : "stopped"));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Prints each row of the list on a line of its own: the texts it shows. */
    private static void print(ViewGroup rows) {
        for (int i = 0; i < rows.getChildCount(); i++)
            System.out.println("  " + texts(rows.getChildAt(i)).trim());
    }

    private static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString().trim() + "  ";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(texts(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }
}
