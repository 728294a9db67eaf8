package com.crashlytics.android;

/**
 * Stand-in for Crashlytics' crash reporting kit (its library isn't served; see README). Nothing is
 * reported: a crash stays in the log.
 */
public class Crashlytics {
}
