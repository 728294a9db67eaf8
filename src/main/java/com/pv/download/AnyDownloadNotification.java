package com.pv.download;

/**
 * The notification that shows one download to the user.
 */
public interface AnyDownloadNotification {
    /** Takes the notification away. */
    void cancel();

    /** Shows the download's current progress and state. */
    void update();
}
