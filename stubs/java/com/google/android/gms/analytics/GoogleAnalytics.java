package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (its library isn't served; see README). Only the members the app calls:
 * it hands out trackers, whose hits are recorded ({@link Tracker}) instead of going to the analytics service.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private int localDispatchPeriod;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** Seconds between batches of hits; kept, as no hit leaves the phone here. */
    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
