/*
 * Shows one feed item whose id arrives as the "feed_id" intent extra. onCreate opens a cancelable
 * progress dialog and starts a thread that loads the item through Feed.getSingleFeeds. That thread
 * then posts showThem or showErrors back to the UI thread. The stopAll flag, set in onDestroy, keeps
 * those posted runnables from touching the dialog or views once the screen is gone, and cancelling
 * the dialog closes the activity.
 */
package ir.syrelor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import ir.syrelor.data.Feed;

public class FeedViewActivity extends Activity implements DialogInterface.OnCancelListener {

	private Context mContext;
	private TextView tvTitle;
	private TextView tvDesc;
	private TextView tvDate;
	private Feed mFeed;
	private ProgressDialog prgDialog;
	/**
	 * Written in onDestroy and read only inside runnables run by runOnUiThread, so both the write and
	 * the reads happen on the UI thread.
	 */
	private boolean stopAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feed_view_layout);
		mContext = this;
		tvTitle = (TextView) findViewById(R.id.feedView_tvTitle);
		tvDesc = (TextView) findViewById(R.id.feedView_tvDesc);
		tvDate = (TextView) findViewById(R.id.feedView_tvDate);
		Typeface typeFace_bold = Typeface.createFromAsset(getAssets(),
				"font/adobe-arabic-bold.ttf");
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"font/adobe-arabic.ttf");
		tvTitle.setTypeface(typeFace_bold);
		tvDesc.setTypeface(typeFace);
		tvDate.setTypeface(typeFace_bold);
		mFeed = new Feed();
		if (getIntent().getExtras() != null) {
			mFeed.setId(getIntent().getExtras().getString("feed_id"));
		} else {
			finish();
		}

		// The last two arguments make the dialog indeterminate and cancelable; cancelling reaches
		// onCancel, which dismisses it and finishes the activity.
		prgDialog = ProgressDialog.show(mContext, "", "صبر کنید", true, true);
		prgDialog.setOnCancelListener(this);

		Thread download = new Thread(downloadContent);
		download.start();

	}

	Runnable downloadContent = new Runnable() {
		@Override
		public void run() {
			try {
				// The loaded feed replaces mFeed as a whole, and any exception thrown while
				// loading sends the UI to showErrors instead, which shows a message and closes the
				// screen.
				mFeed = Feed.getSingleFeeds(mContext, mFeed.getId());
				runOnUiThread(showThem);
			} catch (Exception e) {
				runOnUiThread(showErrors);
				e.printStackTrace();
			}
		}
	};

	Runnable showThem = new Runnable() {
		@Override
		public void run() {
			if (!stopAll) {
				prgDialog.dismiss();
				tvTitle.setText(mFeed.getTitle());
				tvDesc.setText(mFeed.getDescription());
				tvDate.setText(mFeed.getCreate_time());
			}
		}
	};

	Runnable showErrors = new Runnable() {
		@Override
		public void run() {
			if (!stopAll) {
				prgDialog.dismiss();
				Toast t = Toast.makeText(mContext, "مشکل در شبکه",
						Toast.LENGTH_SHORT);
				t.show();
				((Activity) mContext).finish();
			}
		}
	};

	@Override
	public void onCancel(DialogInterface dialog) {
		prgDialog.dismiss();
		finish();
	}

	@Override
	protected void onDestroy() {
		stopAll = true;
		super.onDestroy();
	}
}
