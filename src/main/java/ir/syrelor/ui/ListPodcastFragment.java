/*
 * Fragment that shows one PodcastRow per podcast inside layoutIn and loads the list off the main
 * thread. onCreateView, refresh and the retry button each start downloadContent on a new Thread.
 * That runnable fetches through Podcast.getAllPodcasts only when mPodcasts is empty, otherwise it
 * reuses the list. It then posts showThem, or showErrors on any exception, to the main looper. The
 * placeholder text and the retry button are single shared views that removeTempViews detaches
 * before they are added again.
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

import ir.syrelor.GlobalApp;
import ir.syrelor.MainActivity;
import ir.syrelor.R;
import ir.syrelor.data.Podcast;

import java.util.ArrayList;

/**
 * Lists podcasts in layoutIn. Rows are fetched once on a background thread and built on the main
 * looper; stopAll keeps callbacks from touching views after onDestroyView.
 */
public class ListPodcastFragment extends Fragment implements OnClickListener{
	
	/**
	 * Replaced by the download thread and read by showThem on the main thread; an empty list is
	 * what makes downloadContent fetch again.
	 */
	private ArrayList<Podcast> mPodcasts = new ArrayList<Podcast> ();
	private LinearLayout layoutIn;
	private Typeface typeFace,typeFace_bold;
	private MainActivity mActivity;
	private Button btnNextPage;
	private TextView tvPleaseWait;
	private boolean stopAll = false;
	private GoogleAnalyticsTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker = GoogleAnalyticsTracker.getInstance();
		// The analytics session opened here is closed in onPause.
		tracker.startNewSession("UA-00000000-0", getActivity());
		mActivity = (MainActivity) getActivity();
		typeFace = Typeface.createFromAsset(getActivity().getAssets(),
				"font/adobe-arabic.ttf");
		typeFace_bold = Typeface.createFromAsset(getActivity().getAssets(),
				"font/adobe-arabic-bold.ttf");
		// Created once per fragment and kept across view recreations, so they may still sit in an
		// old layout when reused.
		btnNextPage = new Button(getActivity());
		tvPleaseWait = new TextView(getActivity());
		tvPleaseWait.setGravity(Gravity.CENTER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reset so a view recreated after onDestroyView shows results again.
		stopAll = false;
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.feed_list, container, false);
		layoutIn = (LinearLayout) layout.findViewById(R.id.feedList_layout);
		btnNextPage.setOnClickListener(this);
		
		final Thread download = new Thread(downloadContent);
		download.start();
		
		// Detaching first matters because ViewGroup.addView throws IllegalStateException for a
		// view that still has a parent.
		removeTempViews();
		tvPleaseWait.setText("\n\n\n\n\n\n\nدر حال بارگذاری");
		layoutIn.addView(tvPleaseWait);
		
		return layout;
	}
	
	public void refresh(){
		// Clearing the cache forces downloadContent to fetch again instead of redisplaying the old
		// rows.
		mPodcasts.clear() ;
		stopAll = false;
		layoutIn.removeAllViews();
		final Thread download = new Thread(downloadContent);
		download.start();
		removeTempViews();
		tvPleaseWait.setText("\n\n\n\n\n\n\nدر حال بارگذاری");
		layoutIn.addView(tvPleaseWait);
	}

	@Override
	public void onDestroyView() {
		stopAll = true;
		super.onDestroyView();
	}
	
	@Override
	public void onPause() {
		tracker.stopSession();
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnNextPage){
			// After a failed fetch mPodcasts is still empty, so this retry runs a real fetch.
			final Thread download = new Thread(downloadContent);
			download.start();
		}
	}

	Runnable downloadContent = new Runnable() {
		@Override
		public void run() {
			try {
				// A list kept from an earlier view is shown again without a network call or a
				// page-view hit.
				if(mPodcasts.size()!=0){
					new Handler(mActivity.getMainLooper()).post(showThem);
				}else{
					mPodcasts = Podcast.getAllPodcasts(mActivity);
					tracker.trackPageView("app/feedList?name=syrelor&RssFeed_page=podcast");
					tracker.dispatch();
					new Handler(mActivity.getMainLooper())
					.post(showThem);
				}
			} catch (Exception e) {
				// If getAllPodcasts throws, mPodcasts keeps its previous value because the
				// assignment never happens.
				new Handler(mActivity.getMainLooper())
				.post(showErrors);
				e.printStackTrace();
			}
		}
	};
	
	Runnable showThem = new Runnable() {
		public void run() {
			// Posted work can run after onDestroyView; skipped then to avoid filling a dropped layout.
			if (!stopAll) {
				removeTempViews();
				((GlobalApp)getActivity().getApplicationContext()).setmPodcasts(mPodcasts);
				for (int i = 0; i < mPodcasts.size(); i++) {
					PodcastRow pView = new PodcastRow(mActivity, mPodcasts
							.get(i), typeFace,typeFace_bold);
					layoutIn.addView(pView);
				}
			}
		}
	};
	
	Runnable showErrors = new Runnable() {
		public void run() {
			if (!stopAll) {
				Toast t = Toast.makeText(mActivity, "مشکل در شبکه", Toast.LENGTH_SHORT);
				t.show();
				btnNextPage.setText("سعی مجدد");
				removeTempViews();
				// With no rows or only one row left, a blank line-feed placeholder is added first
				// to push the retry button down; with two or more rows the button goes straight
				// under them.
				if(layoutIn.getChildCount() < 2){
					tvPleaseWait.setText("\n\n\n\n\n\n\n");
					layoutIn.addView(tvPleaseWait);
				}
				layoutIn.addView(btnNextPage);
				btnNextPage.setEnabled(true);
			}
		}
	};
	
	/**
	 * Each check makes the detach a no-op for a view that has no parent.
	 */
	private void removeTempViews(){
		if(btnNextPage.getParent()!=null)
			((ViewGroup) btnNextPage.getParent()).removeView(btnNextPage);
		if(tvPleaseWait.getParent()!=null)
			((ViewGroup) tvPleaseWait.getParent()).removeView(tvPleaseWait);
	}
}
