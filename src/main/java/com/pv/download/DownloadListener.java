package com.pv.download;

import java.io.File;

/**
 * Told of the download manager's events.
 */
public interface DownloadListener {
    /**
     * An item's event: 1 started, 2 progress, 3 paused, 4 stopped (data: whether it had started),
     * 5 completed, 6 failed, 7 removed, 8 pending; a negative code is an error (data: its message).
     */
    void downloadManagerEvent(DownloadManager manager, AnyDownloadItem item, int eventCode, Object eventData);

    /** The queues changed. */
    void downloadManagerQueuesUpdated(DownloadManager manager);

    /** @return 1 to overwrite the existing file with the download, 0 to keep it and fail the download */
    int downloadManagerConfirmOverwrite(DownloadManager manager, AnyDownloadItem item, File file);
}
