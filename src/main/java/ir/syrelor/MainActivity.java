/*
 * Builds one pager tab per category enabled in Config and drives a podcast player bar that sends
 * play and stop requests to PlayerService. A menu lets the user choose categories, clear the
 * cache, share the installed package or open an about dialog. Player state lives in GlobalApp:
 * every button press reads the podcast list and track index from it, and prev and next write the
 * new index back. The podcast tab is taken to be the last tab, both when jumping to it and when
 * deciding which fragment type a refresh targets.
 */
package ir.syrelor;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import ir.syrelor.data.Config;
import ir.syrelor.data.Logg;
import ir.syrelor.data.Podcast;
import ir.syrelor.ui.CustomFragmentPagerAdapter;
import ir.syrelor.ui.ListFeedFragment;
import ir.syrelor.ui.ListPodcastFragment;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends SherlockFragmentActivity implements
        OnClickListener, OnPageChangeListener {
    /**
     * Category titles in tab order; an entry's index is the key used with Config's bookmark flags,
     * and that index plus one is the number handed to the pager adapter.
     */
    public static final String[] CONTENT = new String[]{
            "آخرین اخبار", "بیانات ", "پیام ها", "خاطرات", "ویژه نامه ها",
            "صوت و کلیپ", "تصاویر", "نقشه راه", "دیگران", "تلکس", "پادکست"};
    /**
     * Parallel lists of the enabled categories: their titles, and their 1-based category numbers
     * as strings. With only categories 0, 2 and 10 enabled they hold three titles and "1", "3",
     * "11".
     */
    private ArrayList<String> tmpContent = new ArrayList<String>();
    private ArrayList<String> tmpContentMap = new ArrayList<String>();

    private Config config;
    private CustomFragmentPagerAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;
    /**
     * Pager position of the selected tab, kept up to date by onPageSelected and read by the
     * refresh button.
     */
    private int currentTab = 0;

    private ImageView mImgEtc;
    private ImageView mImgRefresh;
    private ImageView mImgPrev;
    private ImageView mImgNext;
    private ImageView mImgPlay;
    private ImageView mImgStop;
    /**
     * Set in onCreateOptionsMenu; the menu key and the etc image both open its first item through
     * this reference.
     */
    private Menu mMainMenu;
    private TextView tvPodcastTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Sherlock_Light);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_tabs);
        config = new Config(this);

        getSupportActionBar().hide();

        // On first run, categories 4 through 7 start hidden, and the flag is cleared so later
        // launches keep the user's own choices.
        if (config.getIsFirst()) {
            config.setBookmarkEnabled(4, false);
            config.setBookmarkEnabled(5, false);
            config.setBookmarkEnabled(6, false);
            config.setBookmarkEnabled(7, false);
            config.setIsFirst(false);
        }

        // Unlike the loop in CatBookmarkActivity, this one covers every entry including the last,
        // and tab positions map back to categories only through tmpContentMap.
        for (int i = 0; i < MainActivity.CONTENT.length; i++) {
            if (config.getBookmarkEnabled(i)) {
                tmpContent.add(MainActivity.CONTENT[i]);
                tmpContentMap.add(String.valueOf(i + 1));
            }
        }

        mAdapter = new CustomFragmentPagerAdapter(this,
                getSupportFragmentManager(), tmpContent, tmpContentMap);
        mPager = (ViewPager) findViewById(R.id.mainActivity_pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (TabPageIndicator) findViewById(R.id.mainActivity_indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setOnPageChangeListener(this);

        mImgEtc = (ImageView) findViewById(R.id.mainActivity_imgEtc);
        mImgRefresh = (ImageView) findViewById(R.id.mainActivity_imgRefresh);
        mImgPrev = (ImageView) findViewById(R.id.mainActivity_imgPrev);
        mImgNext = (ImageView) findViewById(R.id.mainActivity_imgNext);
        mImgPlay = (ImageView) findViewById(R.id.mainActivity_imgPlay);
        mImgStop = (ImageView) findViewById(R.id.mainActivity_imgStop);

        tvPodcastTitle = (TextView) findViewById(R.id.mainActivity_tvPodcastTitle);

        mImgEtc.setOnClickListener(this);
        mImgRefresh.setOnClickListener(this);
        mImgPrev.setOnClickListener(this);
        mImgNext.setOnClickListener(this);
        mImgPlay.setOnClickListener(this);
        mImgStop.setOnClickListener(this);

        mIndicator.setOnPageChangeListener(this);

        // If the player service is already running and a list is loaded, the last tab is selected
        // and the bar shows the title at the stored track index; otherwise the bar starts in the
        // stopped state.
        if (isMyServiceRunning()) {
            GlobalApp g = (GlobalApp) getApplicationContext();
            if (g.getmPodcasts() != null) {
                mIndicator.setCurrentItem(tmpContent.size() - 1);
                setPlayerProperty("playing",
                        g.getmPodcasts().get(g.getPlayingTrackNumber()).getTitle());
            }
        } else {
            setPlayerProperty("stop", "");
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the first menu item, which is the submenu added in
            // onCreateOptionsMenu, the same way the etc image does.
            int menuKey = mMainMenu.getItem(0).getItemId();
            mMainMenu.performIdentifierAction(menuKey, 0);
        }
        return super.onKeyUp(keyCode, event);
    }

    // ******************* share the installed apk
    public void sendApplication() {
        File apk = null;
        Uri apkUri = null;

        // Checks package paths with suffixes 1 to 4; each one that exists opens its own share
        // chooser, so more than one match opens more than one chooser.
        for (int i = 1; i < 5; i++) {
            apk = new File("/data/app/ir.syrelor-" + i + ".apk");
            if (apk.exists()) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/vnd.android.package-archive");
                apkUri = Uri.fromFile(apk);
                intent.putExtra(Intent.EXTRA_STREAM, apkUri);
                startActivity(Intent.createChooser(intent, ""));
            }
        }

    }

    // ********************************** menu
    @TargetApi(14)
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SubMenu subMenuMain = menu.addSubMenu("منو");
        MenuItem subMenuMain_select = subMenuMain.add("انتخاب منابع");
        subMenuMain_select.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        MenuItem subMenuMain_reset = subMenuMain.add("خالی کردن حافظه");
        subMenuMain_reset.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        MenuItem subMenuMain_share = subMenuMain.add("ارسال نرم افزار");
        subMenuMain_share.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        MenuItem subMenuMain_about = subMenuMain.add("درباره ما");
        subMenuMain_about.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        // The submenu's own item is the only one pinned to the bar; the four entries inside it
        // stay hidden until it is opened.
        MenuItem subMenuMain_Item = subMenuMain.getItem();
        subMenuMain_Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Kept so that onKeyUp and onClick can open the submenu from code.
        mMainMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are told apart only by their title text, so these strings must match the ones
        // added in onCreateOptionsMenu exactly.
        if (item.getTitle().toString().compareTo("درباره ما") == 0) {

            Dialog aboutUs = new Dialog(MainActivity.this);
            aboutUs.requestWindowFeature(Window.FEATURE_NO_TITLE);
            aboutUs.setContentView(R.layout.about_us_layout);
            TextView tvLink = (TextView) aboutUs
                    .findViewById(R.id.aboutus_tvLink);
            Linkify.addLinks(tvLink, Linkify.WEB_URLS);
            aboutUs.show();
        }
        if (item.getTitle().toString().compareTo("انتخاب منابع") == 0) {
            // This activity finishes before opening the category screen, which starts it again on
            // back so the tab list is rebuilt.
            finish();
            Intent intent = new Intent(this, CatBookmarkActivity.class);
            startActivity(intent);
        }
        if (item.getTitle().toString().compareTo("خالی کردن حافظه") == 0) {
            clearCache();
            Toast t = Toast.makeText(this,
                    "حافظه ی گذشته نرم افزار خالی شد", Toast.LENGTH_LONG);
            t.show();
        }
        if (item.getTitle().toString().compareTo("ارسال نرم افزار") == 0)
            sendApplication();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;

    }

    /**
     * Deletes only plain files directly under the cache directory; subdirectories and anything
     * inside them are left in place.
     */
    public void clearCache() {
        final File cache = this.getCacheDir();
        if (cache.isDirectory() == true) {
            final String[] fileNames = cache.list();

            for (final String fileName : fileNames) {
                final String filePath = cache.getPath() + "/" + fileName;
                final File file = new File(filePath);

                if (file.isDirectory() == false) {
                    file.delete();
                }
            }
        }

    }

    // ***************** Player

    public void setPlayerProperty(String status, String title) {
        // Any status other than "playing" hides the stop button; setSelected lets a TextView set
        // up for marquee scroll a long title.
        if (status.equals("playing"))
            mImgStop.setVisibility(View.VISIBLE);
        else
            mImgStop.setVisibility(View.INVISIBLE);

        tvPodcastTitle.setText(title);
        tvPodcastTitle.setSelected(true);
    }

    private boolean isMyServiceRunning() {
        // Matches running services by PlayerService's class name; asking for Integer.MAX_VALUE
        // entries means none is left out of the scan.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (PlayerService.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenuInfo menuInfo) {
        // Each enabled category title becomes a context menu entry, in tab order.
        for (int k = 0; k < tmpContent.size(); k++)
            menu.add(tmpContent.get(k));

        super.onCreateContextMenu(menu, view, menuInfo);
    }

    @Override
    public void onClick(View view) {
        if (view == mImgEtc) {
            int menuKey = mMainMenu.getItem(0).getItemId();
            mMainMenu.performIdentifierAction(menuKey, 0);
        }

        if (view == mImgRefresh) {
            Logg.i("mImgRefresh ");
            // The last tab is taken to hold a ListPodcastFragment and every other tab a
            // ListFeedFragment; the cast decides which refresh runs.
            if (currentTab == tmpContent.size() - 1) {
                Logg.i("vvvvvvvvvvvvvv  currentTab==tmpContent.size()-1    curent "
                        + currentTab);
                ((ListPodcastFragment) mAdapter.getFragmentOf(currentTab))
                        .refresh();
            } else {
                Logg.i("vvvvvvvvvvvvvv  currentTab!=tmpContent.size()-1    curent "
                        + currentTab);
                ((ListFeedFragment) mAdapter.getFragmentOf(currentTab))
                        .refresh();
            }

        }

        if (view == mImgPlay) {
            ArrayList<Podcast> arr = ((GlobalApp) getApplicationContext()).getmPodcasts();
            // With no podcast list loaded yet, the player buttons only switch to the podcast tab
            // instead of playing.
            if (arr == null) {
                mIndicator.setCurrentItem(tmpContent.size() - 1);
                return;
            }
            int num = ((GlobalApp) getApplicationContext()).getPlayingTrackNumber();
            Intent playPodcast = new Intent();
            playPodcast.setClass(this, PlayerService.class);
            playPodcast.setAction("ir.syrelor.action.PLAY");
            // Plays the track at the stored index without changing it; the URL and title travel as
            // extras along with the PLAY action.
            playPodcast.putExtra("podcast_url", arr.get(num).getDirectLink());
            playPodcast.putExtra("podcast_title", arr.get(num).getTitle());
            startService(playPodcast);
            setPlayerProperty("playing", arr.get(num).getTitle());
        }

        if (view == mImgStop) {
            Intent playPodcast = new Intent();
            playPodcast.setClass(this, PlayerService.class);
            playPodcast.setAction("ir.syrelor.action.PLAY");
            // Stopping reuses the PLAY action with the literal "stop" in place of a URL.
            playPodcast.putExtra("podcast_url", "stop");
            startService(playPodcast);
            setPlayerProperty("stoped", "");
        }

        if (view == mImgPrev) {
            ArrayList<Podcast> arr = ((GlobalApp) getApplicationContext()).getmPodcasts();
            if (arr == null) {
                mIndicator.setCurrentItem(tmpContent.size() - 1);
                return;
            }
            int num = ((GlobalApp) getApplicationContext()).getPlayingTrackNumber();
            num--;
            // Wraps backwards: with 5 tracks and index 0, the previous track is index 4. The new
            // index is stored in GlobalApp before playing so other screens read the same track.
            if (num < 0)
                num = arr.size() - 1;
            ((GlobalApp) getApplicationContext()).setPlayingTrackNumber(num);
            Intent playPodcast = new Intent();
            playPodcast.setClass(this, PlayerService.class);
            playPodcast.setAction("ir.syrelor.action.PLAY");
            playPodcast.putExtra("podcast_url", arr.get(num).getDirectLink());
            playPodcast.putExtra("podcast_title", arr.get(num).getTitle());
            startService(playPodcast);
            setPlayerProperty("playing", arr.get(num).getTitle());
        }

        if (view == mImgNext) {
            ArrayList<Podcast> arr = ((GlobalApp) getApplicationContext()).getmPodcasts();
            if (arr == null) {
                mIndicator.setCurrentItem(tmpContent.size() - 1);
                return;
            }
            int num = ((GlobalApp) getApplicationContext()).getPlayingTrackNumber();
            num++;
            // Wraps forwards: with 5 tracks and index 4, the next track is index 0.
            if (num > arr.size() - 1)
                num = 0;
            ((GlobalApp) getApplicationContext()).setPlayingTrackNumber(num);
            Intent playPodcast = new Intent();
            playPodcast.setClass(this, PlayerService.class);
            playPodcast.setAction("ir.syrelor.action.PLAY");
            playPodcast.putExtra("podcast_url", arr.get(num).getDirectLink());
            playPodcast.putExtra("podcast_title", arr.get(num).getTitle());
            startService(playPodcast);
            setPlayerProperty("playing", arr.get(num).getTitle());
        }
    }
}
