package com.pv.twonky.downloadmanager;

import com.pv.download.AnyDownloadItem;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.metadata.MediaResource;

import java.util.List;

/**
 * Downloads media to the phone: items of media servers and URLs, in the download manager's queues.
 * Each download is known by the unique key the download methods return.
 *
 * @see com.pv.twonky.mediacontrol.MediaControl#getDMHelper
 */
public interface DMHelper {
    /** Downloads the default resource of the server item the bookmark names, under the given file name (or one made from its title). */
    String downloadMediaItem(Bookmark bookmark, String itemKey, DMItemProgressListener listener) throws DMException;

    /** Downloads the given resource of the server item the bookmark names. */
    String downloadMediaItem(Bookmark bookmark, MediaResource resource, String itemKey, DMItemProgressListener listener)
            throws DMException;

    String downloadURL(String url, String filename, DMItemProgressListener listener) throws DMException;

    /** Queues a download item made by the caller. */
    String downloadItem(AnyDownloadItem item, DMItemProgressListener listener) throws DMException;

    void cancelDownload(String itemKey);

    void pauseDownload(String itemKey);

    void resumeDownload(String itemKey);

    /** The download of this key, or null. */
    AnyDownloadItem getItemByUniqueKey(String uniqueKey);

    List<AnyDownloadItem> getActiveDownloads();

    List<AnyDownloadItem> getPendingDownloads();

    List<AnyDownloadItem> getPausedDownloads();

    List<AnyDownloadItem> getFailedDownloads();

    List<AnyDownloadItem> getCompletedDownloads();

    /** Stops the download service; true if it could be stopped. */
    boolean shutdown();
}
