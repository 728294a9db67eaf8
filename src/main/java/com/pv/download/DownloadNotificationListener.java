package com.pv.download;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * Makes the notification that shows a download to the user.
 */
public interface DownloadNotificationListener {
    /**
     * @param intent what tapping the notification opens
     * @param supportPause whether the download can be paused
     * @return the notification, or null for none
     */
    AnyDownloadNotification createNotification(Context context, NotificationManager notificationManager,
            AnyDownloadItem item, Intent intent, boolean supportPause);
}
