/*
 * Plays one podcast stream in a foreground service and shows elapsed and total time in its
 * notification. onStartCommand releases any earlier player and prepares a new one asynchronously
 * from the intent extras. onPrepared then posts the notification, starts the tick thread and
 * begins playback. The tick thread posts tickShow to the main looper each second to rewrite the
 * notification. Completion or an error calls stopSelf, and onDestroy releases the player and sets
 * stop, which ends the tick loop.
 */
package ir.syrelor;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

public class PlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnCompletionListener {

	private static final String ACTION_PLAY = "ir.syrelor.action.PLAY";
	private MediaPlayer mMediaPlayer = null;
	private Notification notif;
	private PendingIntent detailsIntent;
	private String podcast_url = "";
	private String podcast_title = "";
	private Context mContext;
	private volatile boolean stop = false;
	/** The tick thread of the player now playing; null while none is prepared. */
	private volatile Thread th;
	private Toast toast;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		mContext = this;

		// A player from an earlier start command is stopped and released first, so a new command
		// never plays over the old audio, and its tick thread ends.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			th = null;
		}

		Bundle bundle = null;

		if (intent != null) {
			bundle = intent.getExtras();
		}

		if (bundle != null) {
			podcast_url = bundle.getString("podcast_url");
			podcast_title = bundle.getString("podcast_title");

			// The "stop" value ends the service. The play check below still runs, but "stop" has
			// only 4 characters, so it fails the length test and no player is created.
			if (podcast_url.equals("stop")) {
				stopSelf();
			}

			// Only the play action with a URL longer than 8 characters creates a player; playback
			// begins later in onPrepared.
			if (intent.getAction().equals(ACTION_PLAY) && podcast_url.length() > 8) {

				mMediaPlayer = new MediaPlayer();

				try {
					mMediaPlayer.setDataSource(podcast_url);
					mMediaPlayer.setOnPreparedListener(this);
					mMediaPlayer.setOnErrorListener(this);
					mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

					mMediaPlayer.setOnCompletionListener(this);
					mMediaPlayer.setOnErrorListener(this);

					mMediaPlayer.prepareAsync();

				} catch (Exception e) {
					e.printStackTrace();
					showToast("مشکل در پخش پادکست");
				}
			}
			return super.onStartCommand(intent, flags, startId);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (mMediaPlayer != null)
			mMediaPlayer.release();
		stop = true;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer also call onCompletion, which calls stopSelf again.
		stopSelf();
		showToast("مشکل در پخش پادکست");
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {

		// notif must exist before the tick thread starts, since updateNotification writes into it.
		createNotification();

		// thread player
		th = new Thread(tick);
		th.start();

		player.start();

		showToast("در حال پخش");
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		stopSelf();

	}

	public void createNotification() {
		Intent intent = new Intent(mContext, MainActivity.class);
		detailsIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		notif = new Notification(R.drawable.cover, podcast_title, System.currentTimeMillis());

		notif.setLatestEventInfo(mContext, podcast_title, "در حال پخش ", detailsIntent);
		// FLAG_ONLY_ALERT_ONCE keeps the per-second updates from alerting again; those updates
		// reuse id 10, so each one replaces this notification.
		notif.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		((Service) mContext).startForeground(10, notif);
	}

	/*
	 * Runnable tick run it per sec
	 */
	Runnable tick = new Runnable() {
		public void run() {
			// Posts one notification update per second to the main looper and runs until onDestroy
			// sets stop or another start command replaces this thread.
			while (!stop && th == Thread.currentThread()) {

				// The Handler is bound to the main looper, so tickShow and its MediaPlayer calls
				// run on the main thread rather than the tick thread.
				Handler showhandler = new Handler(mContext.getMainLooper());
				showhandler.post(tickShow);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
		}
	};

	Runnable tickShow = new Runnable() {
		public void run() {
			if (!stop && th != null)
				updateNotification();
		}
	};

	/*
	 * updateNotification update the top bar ticker text
	 */
	public void updateNotification() {

		// Duration and position arrive in milliseconds and are shown as minutes:seconds with
		// zero-padded seconds. For example, 125000 ms gives 125 s; 125 / 60 = 2 and 125 % 60 = 5,
		// shown as "2:05".
		long finalSecs = mMediaPlayer.getDuration() / 1000;
		long sRemain = finalSecs % 60;
		String finalSeconds = (finalSecs / 60) + ":" + ((sRemain < 10) ? ("0" + sRemain) : sRemain);

		long currentSecs = mMediaPlayer.getCurrentPosition() / 1000;
		sRemain = currentSecs % 60;
		String currentSeconds = (currentSecs / 60) + ":" + ((sRemain < 10) ? ("0" + sRemain) : sRemain);

		notif.setLatestEventInfo(mContext, podcast_title, "در حال پخش " + currentSeconds + " از " + finalSeconds, detailsIntent);
		((Service) mContext).startForeground(10, notif);
	}

	public void showToast(String str) {
		toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
		toast.show();
	}

}
