package com.samsung.multiscreen.msf20.services;

import android.support.v4.app.NotificationManagerCompat;

import com.samsung.multiscreen.msf20.SmartViewApplication;

/**
 * Tells whether the user lets this app post notifications (the app's notification setting in the
 * system settings). Pushed TV notifications are kept and shown only while it is on.
 */
public final class NotificationsUtils {

    private NotificationsUtils() {
    }

    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(SmartViewApplication.getInstance()).areNotificationsEnabled();
    }
}
