package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics' tracker (see {@link GoogleAnalytics}): each hit is written to the log.
 */
public class Tracker {

    private static final String TAG = "Analytics";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, trackingId + " " + hit);
    }
}
