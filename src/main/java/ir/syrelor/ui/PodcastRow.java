/*
 * Row view for one podcast, inflated from podcast_row into itself and showing the title and
 * description in the fonts it is given. Tapping the title or the play image sends an ACTION_PLAY
 * intent to PlayerService carrying the podcast's direct link and title. It then tells
 * MainActivity, through setPlayerProperty, which title is playing.
 */
package ir.syrelor.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.syrelor.MainActivity;
import ir.syrelor.PlayerService;
import ir.syrelor.R;
import ir.syrelor.data.Podcast;

public class PodcastRow extends LinearLayout implements OnLongClickListener,OnClickListener,OnTouchListener{
	
	private TextView tvDate,tvText,tvDesc;
	private ImageView imgPlay;
	private Podcast mPodcast;
	private MainActivity mContext;
	/**
	 * Action placed on the explicit intent that onClick sends to PlayerService.
	 */
	public static final String ACTION_PLAY = "ir.syrelor.action.PLAY";
	
	public PodcastRow(MainActivity context,Podcast podcast,Typeface typeFace,Typeface typeFace_bold) {
		super(context);
		mContext = context;
        mPodcast = podcast;
        
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated children to the row, which is why the
        // findViewById calls below find them.
        if(inflater != null)
        inflater.inflate(R.layout.podcast_row, this);
        
        tvDate = (TextView)findViewById(R.id.podcastRow_tvDate);
        tvText = (TextView)findViewById(R.id.podcastRow_tvNews);
        tvDesc = (TextView)findViewById(R.id.podcastRow_tvDesc);
        imgPlay = (ImageView)findViewById(R.id.podcastRow_imgPlay);
        tvText.setText(podcast.getTitle());
        tvDesc.setText(podcast.getDescription());
        tvText.setOnClickListener(this);
        imgPlay.setOnClickListener(this);
        tvDate.setTypeface(typeFace);
        tvText.setTypeface(typeFace_bold);
        tvDesc.setTypeface(typeFace);
        tvText.setTextColor(getResources().getColor(R.color.blue_back));
        tvDesc.setTextColor(getResources().getColor(R.color.blue_back));
        setOnLongClickListener(this);
    }
	
	@Override
	public boolean onLongClick(View view) {
		// Returning false leaves the long press unconsumed.
		return false;
	}
	
	@Override
	public void onClick(View view) {
		// setClass targets PlayerService directly; the action and the two extras tell it what to
		// play.
		Intent playPodcast = new Intent();
		playPodcast.setClass(mContext, PlayerService.class);
		playPodcast.setAction(ACTION_PLAY);
		playPodcast.putExtra("podcast_url", mPodcast.getDirectLink());
		playPodcast.putExtra("podcast_title", mPodcast.getTitle());
		
		mContext.startService(playPodcast);
		
		// Runs right after the service request, without waiting for playback to start.
		mContext.setPlayerProperty("playing",mPodcast.getTitle());
	}
	
	 @Override
	 public boolean onTouch(View view, MotionEvent event) {
		 
		 // Orange while pressed, and white for every other action, including moves. Returning
		 // false lets normal click handling go on.
		 if (event.getAction() == MotionEvent.ACTION_DOWN){
			 view.setBackgroundColor(Color.argb(255, 255, 165, 0));
		 }else{
			 view.setBackgroundColor(Color.WHITE);
		 }

		 return false;
	 }
}
