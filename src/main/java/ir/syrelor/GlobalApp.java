/*
 * Holds state shared across screens for the whole process: the loaded podcast list and the index
 * of the track being played. MainActivity treats a null list as nothing loaded yet, and the index
 * starts at 0.
 */
package ir.syrelor;

import android.app.Application;

import ir.syrelor.data.Podcast;

import java.util.ArrayList;

public class GlobalApp extends Application {
    private ArrayList<Podcast> mPodcasts;
    private int mPlayingTrackNumber = 0;

    public ArrayList<Podcast> getmPodcasts() {
        return mPodcasts;
    }

    public void setmPodcasts(ArrayList<Podcast> mPodcasts) {
        this.mPodcasts = mPodcasts;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    public int getPlayingTrackNumber() {
        return mPlayingTrackNumber;
    }

    public void setPlayingTrackNumber(int mPlayingTrackNumber) {
        this.mPlayingTrackNumber = mPlayingTrackNumber;
    }

}
