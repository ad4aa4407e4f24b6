/*
 * Builds a row showing one feed's title and date in the supplied typeface. Tapping the title opens
 * FeedViewActivity with the feed id. A long press opens a dialog with three actions: open the feed
 * URL in a viewer, share title and URL through a chooser, or start an SMS prefilled with the
 * title. The row itself is the click, long-click and touch listener for the title and the dialog
 * items, and onClick tells them apart by view id. The dialog held in choose is created by
 * onLongClick and dismissed by the dialog-item branches.
 */
package ir.syrelor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.syrelor.FeedViewActivity;
import ir.syrelor.R;
import ir.syrelor.data.Feed;

public class FeedRow extends LinearLayout implements OnLongClickListener,
		OnClickListener, OnTouchListener {
	private Typeface mTypeFace;
	private Activity mContext;
	private Feed mFeed;
	private Dialog choose;
	private TextView tvDate, tvText;
	

	public FeedRow(Activity context, Feed feed, Typeface typeFace) {
		super(context);
		mContext = context;
		mFeed = feed;
		mTypeFace = typeFace;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (li != null)
			li.inflate(R.layout.feed_row, this);
		tvDate = (TextView) findViewById(R.id.feedRow_tvDate);
		tvText = (TextView) findViewById(R.id.feedRow_tvNews);
		tvText.setText(feed.getTitle());
		tvDate.setText(feed.getCreate_time());
		
		tvDate.setTypeface(typeFace);
		tvText.setTypeface(typeFace);
		tvText.setTextColor(getResources().getColor(R.color.blue_back));
		tvText.setOnLongClickListener(this);
		tvText.setOnClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		// Each long press builds a new dialog and replaces choose, so dismissal always targets the
		// one most recently shown.
		choose=new Dialog(mContext);
		choose.requestWindowFeature(Window.FEATURE_NO_TITLE);
		choose.setContentView(R.layout.dialog_layout);
		TextView tvOpenBrowser = (TextView) choose.findViewById(R.id.feedDialog_tvOpenBrowser);
		TextView tvSendTo = (TextView) choose.findViewById(R.id.feedDialog_tvSendTo);
		TextView tvSendToMsg = (TextView) choose.findViewById(R.id.feedDialog_tvSendToMsg);
		tvOpenBrowser.setOnClickListener(this);
		tvSendTo.setOnClickListener(this);
		tvSendToMsg.setOnClickListener(this);
		
		// The touch listener only recolours the item as a press highlight. It returns false, so
		// the click listener still fires.
		tvOpenBrowser.setOnTouchListener(this);
		tvSendTo.setOnTouchListener(this);
		tvSendToMsg.setOnTouchListener(this);
		
		tvOpenBrowser.setTypeface(mTypeFace);
		tvSendTo.setTypeface(mTypeFace);
		tvSendToMsg.setTypeface(mTypeFace);
		tvOpenBrowser.setTextColor(Color.BLACK);
		tvSendTo.setTextColor(Color.BLACK);
		tvSendToMsg.setTextColor(Color.BLACK);

		choose.show();

		// Returning true consumes the long press, so the title's click handler does not also open
		// the feed view.
		return true;
	}

	@Override
	public void onClick(View v) {
		// The four ids are distinct, so each click runs exactly one branch.
		if (v.getId() == R.id.feedRow_tvNews) {
			// start the new activity to view the feed
			Intent i = new Intent(mContext, FeedViewActivity.class);
			i.putExtra("feed_id", mFeed.getId());
			mContext.startActivity(i);
		}

		if (v.getId() == R.id.feedDialog_tvOpenBrowser) {
			// A malformed URL, or no app able to view it, is caught and logged. The dialog is
			// still dismissed afterwards.
			try {
				Intent next = new Intent(Intent.ACTION_VIEW, Uri
						.parse(mFeed.getUrl()));
				mContext.startActivity(next);
			} catch (Exception e) {
				e.printStackTrace();
			}
			choose.dismiss();
		}
		if (v.getId() == R.id.feedDialog_tvSendTo) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/*");
			// The shared text is the title, a newline, then the URL.
			share.putExtra(Intent.EXTRA_TEXT, mFeed.getTitle() + "\n"
					+ mFeed.getUrl());
			mContext.startActivity(Intent.createChooser(share, ""));
			choose.dismiss();
		}
		if (v.getId() == R.id.feedDialog_tvSendToMsg) {

			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", mFeed.getTitle());
			// This MIME type with the "sms_body" extra asks a messaging app to open a draft
			// holding the title.
			sendIntent.setType("vnd.android-dir/mms-sms");
			mContext.startActivity(sendIntent);
			choose.dismiss();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On press down the item turns orange. Any other action, such as move, up or cancel,
		// restores white.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(Color.argb(255, 255, 165, 0));
		} else {
			v.setBackgroundColor(Color.WHITE);
		}
		return false;
	}
}
