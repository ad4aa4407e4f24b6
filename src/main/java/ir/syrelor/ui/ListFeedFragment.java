/*
 * Shows a paged list of feeds for the category passed under "cat". Pages load on background
 * threads, and rows are added on the main thread. downloadContent fetches the current page into
 * mFeeds and posts showThem, which appends rows from lastLoadedFeed onward and advances page. On
 * failure it posts showErrors, which offers a retry button. Later pages load when the user scrolls
 * to the bottom or taps retry, and isDownloading ensures scrolling starts only one load at a time.
 * stopAll turns posted UI updates into no-ops once the view is gone, while mFeeds survives view
 * recreation.
 */
package ir.syrelor.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import ir.syrelor.MainActivity;
import ir.syrelor.R;
import ir.syrelor.data.Feed;
import ir.syrelor.data.Logg;
import ir.syrelor.internet.Internet;

import java.util.ArrayList;

public class ListFeedFragment extends Fragment implements OnClickListener,
		ScrollViewListener{
	private MainActivity mActivity;
	private Button btnNextPage;
	private TextView tvPleaseWait;
	private LinearLayout layoutIn;
	private NasimScrollView scrollIn;
	private ArrayList<Feed> mFeeds = new ArrayList<Feed>();
	/**
	 * page is the next page to request. lastLoadedFeed counts how many mFeeds entries already have
	 * rows in the current layout.
	 */
	private int page = 1, category = 1, lastLoadedFeed = 0;
	private Typeface typeFace;
	private Handler h;
	private GoogleAnalyticsTracker tracker;
	private boolean stopAll = false;
	private boolean isDownloading=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.category = this.getArguments().getInt("cat");
		page = 1;
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession("UA-XXXXXXXX-X", getActivity());

		mActivity = (MainActivity) getActivity();
		typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"font/adobe-arabic-bold.ttf");

		// The button and the loading text are created once and reused across view recreations.
		// removeTempViews detaches them before each reuse.
		btnNextPage = new Button(getActivity());
		tvPleaseWait = new TextView(getActivity());
		tvPleaseWait.setGravity(Gravity.CENTER);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		stopAll = false;
		LinearLayout fl = (LinearLayout) inflater.inflate(
				R.layout.feed_list, container, false);
		lastLoadedFeed = 0;
		// kept feeds are shown again by showThem, which counts their last page once more
		page = mFeeds.size() > 0 ? page - 1 : 1;
		layoutIn = (LinearLayout) fl.findViewById(R.id.feedList_layout);
		scrollIn = (NasimScrollView) fl.findViewById(R.id.feedList_scroll);
		scrollIn.setScrollViewListener(this);
		btnNextPage.setOnClickListener(this);
		// showThem is posted to the main looper, so it runs after this method has added the
		// placeholder it later removes.
		Thread t = new Thread(downloadContent);
		t.start();
		
		removeTempViews();
		tvPleaseWait.setText("\n\n\n\n\n\n\n"
				+ "در حال بارگذاری");
		layoutIn.addView(tvPleaseWait);

		return fl;
	}

	/**
	 * refresh must run only after onCreateView, since it uses layoutIn. It discards all feeds and
	 * restarts from page 1.
	 */
	public void refresh() {
		page = 1;
		mFeeds.clear();
		stopAll = false;
		lastLoadedFeed = 0;
		isDownloading = true;
		layoutIn.removeAllViews();
		Thread t = new Thread(downloadContent);
		t.start();
		
		removeTempViews();
		tvPleaseWait.setText("\n\n\n\n\n\n\n"
				+ "در حال بارگذاری");
		layoutIn.addView(tvPleaseWait);
	}

	Runnable downloadContent = new Runnable() {
		@Override
		public void run() {

			try {

				// with feeds kept from an earlier view and nothing shown yet, only redisplay them
				if (mFeeds.size() == 0 || lastLoadedFeed != 0) {
					ArrayList<Feed> arrFeed = Feed.getAllFeeds(mActivity,
							String.valueOf(page), String.valueOf(category));
					for (Feed f : arrFeed)
						mFeeds.add(f);
					// The page view logged includes the page and category just fetched.
					tracker.trackPageView(Internet.GET_FEEDS + "?name="
							+ Internet.APP_NAME + "&RssFeed_page=" + page
							+ "&category=" + category);
					tracker.dispatch();
				}
				// A handler on the main looper keeps all view changes on the UI thread, even
				// though this code runs on a worker thread.
				new Handler(mActivity.getMainLooper()).post(showThem);

			} catch (Exception e) {
				new Handler(mActivity.getMainLooper()).post(showErrors);
				e.printStackTrace();
			}
		}
	};

	Runnable showThem = new Runnable() {

		@Override
		public void run() {

			if (!stopAll) {
				removeTempViews();
				// For example, with 20 feeds and lastLoadedFeed 10, rows 10 to 19 are added and
				// the counter ends at 20.
				for (int i = lastLoadedFeed; i < mFeeds.size(); i++) {
					final FeedRow fr = new FeedRow(getActivity(),
							mFeeds.get(i), typeFace);
					layoutIn.addView(fr);
					lastLoadedFeed++;
				}
				// The previous chain is cancelled before a new one is scheduled, so only one
				// setUpdateTimeUi chain is pending at a time.
				if (h != null)
					h.removeCallbacks(setUpdateTimeUi);
				h = new Handler();
				h.postDelayed(setUpdateTimeUi, 5000);
				page++;
				// Clearing the flag lets the next scroll to the bottom start another load.
				isDownloading=false;
			}
		}
	};

	Runnable setUpdateTimeUi = new Runnable() {
		@Override
		public void run() {
			// The runnable reposts itself every 10 seconds until onDestroy removes it.
			h.postDelayed(setUpdateTimeUi, 10000);
		}
	};

	Runnable showErrors = new Runnable() {

		@Override
		public void run() {
			if (!stopAll) {
				Toast toast = Toast.makeText(mActivity, "مشکل در شبکه",
						Toast.LENGTH_SHORT);
				toast.show();
				btnNextPage.setText("سعی مجدد");
				removeTempViews();

				// With under two children, meaning no rows yet, a blank spacer goes above the
				// retry button to push it down.
				if (layoutIn.getChildCount() < 2) {
					tvPleaseWait.setText("\n\n\n\n\n\n\n");
					layoutIn.addView(tvPleaseWait);
				}
				layoutIn.addView(btnNextPage);
				btnNextPage.setEnabled(true);
				isDownloading=false;
				Logg.iii("isDownloading=false");

			}
		}

	};

	@Override
	public void onDestroyView() {
		// Runnables already posted by a worker thread check this flag, so they do not touch the
		// destroyed view.
		stopAll = true;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (h != null)
			h.removeCallbacks(setUpdateTimeUi);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		tracker.stopSession();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (v == btnNextPage) {
			// Retry and scroll loading both come through here. The button stays disabled until the
			// next showErrors enables it.
			isDownloading = true;
			btnNextPage.setEnabled(false);
			Thread t = new Thread(downloadContent);
			t.start();
		}
	}

	@Override
	public void onScrollChanged(NasimScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// The bottom is reached when the visible height plus the scroll offset meets the content
		// height. For example, 800 plus 1200 reaches a 2000 content height.
		if (scrollView.getHeight() + y >= layoutIn.getHeight()&&!isDownloading) {
			isDownloading=true;
			removeTempViews();
			// Shorter padding is used when rows already exist, so the loading text sits right
			// under them.
			if (mFeeds.size() > 0)
				tvPleaseWait.setText("\n" + "در حال بارگذاری"+"\n");
			else
				tvPleaseWait.setText("\n\n\n\n\n\n\n"
						+ "در حال بارگذاری");
			
			layoutIn.addView(tvPleaseWait);
			Logg.iii("onscroll load");
			

			onClick(btnNextPage);
		}
	}
	
	/**
	 * A view with a parent cannot be added to another layout, so both reusable views are detached
	 * from whichever layout holds them, including one from an earlier view.
	 */
	private void removeTempViews()
	{
		if(btnNextPage.getParent()!=null)
			((ViewGroup)btnNextPage.getParent()).removeView(btnNextPage);
		if(tvPleaseWait.getParent()!=null)
			((ViewGroup)tvPleaseWait.getParent()).removeView(tvPleaseWait);
	}

}
