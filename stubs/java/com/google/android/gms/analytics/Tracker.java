package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

import standin.tv.Record;

/**
 * Stand-in for Google Analytics' tracker (see {@link GoogleAnalytics}): each hit is recorded (and printed) in
 * the stand-ins' {@link Record}, as "hit" under "analytics", with the tracking id it was sent under.
 */
public class Tracker {

    /** What the hits are recorded under. */
    public static final String RECORD = "analytics";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Record.add(RECORD, "hit", trackingId + " " + new TreeMap<>(hit));
    }
}
