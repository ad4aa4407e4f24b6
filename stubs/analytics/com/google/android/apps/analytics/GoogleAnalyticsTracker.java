/*
 * Stand-in for the Google Analytics tracker library, which is an outside analytics service and is
 * not rebuilt here: it holds only the members the app calls and sends nothing anywhere.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, Context context) {
    }

    public void trackPageView(String pageUrl) {
    }

    public boolean dispatch() {
        return false;
    }

    public void stopSession() {
    }
}
