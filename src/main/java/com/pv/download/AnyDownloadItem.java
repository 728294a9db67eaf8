/*
 * Models one download whose transfer runs on its own worker thread: run() calls the subclass's
 * performSyncDownload and sends any throwable into the error handlers, which end in FAILURE
 * through handleDownloadFailure. The shared DownloadManager serves as the lock for state changes
 * and also receives the events, notifications and async work posted by remove() and delete().
 * Subclasses supply the target file, content location, stream access and persistence. This class
 * tracks byte counts, the resume offset and the open progressive streams, and derives progress,
 * rate and remaining time from them. On completion the byte count is checked against the expected
 * size before handleStreamsCompleted is consulted, and the item becomes COMPLETED only if that
 * returns true.
 */
package com.pv.download;

import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.WorkerThread;

import com.pv.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

/**
 * The object to be downloaded
 */
public abstract class AnyDownloadItem implements Runnable {
    /**
     * Download type codes, which isConcurrent compares through getDownloadType.
     */
    public static final int DOWNLOAD_DTCP_MOVE = 2;
    public static final int DOWNLOAD_HTTP = 1;
    /**
     * State codes held in downloadState; getErrorCode and getErrorMessage report stored values
     * only while the state is FAILURE.
     */
    public static final int PENDING = 0;
    public static final int DOWNLOADING = 1;
    public static final int PAUSED = 2;
    public static final int ACQUIRING_LICENSE = 3;
    public static final int COMPLETED = 4;
    public static final int FAILURE = 5;
    public static final int REMOVED = 6;
    private static final String TAG = "DownloadItem";
    protected static final int UPDATE_TIME = 1000; // 1000ms

    /**
     * Elapsed time below which getEndTime and getDownloadRate return -1 instead of an estimate.
     */
    private static final int MIN_STATS_TIME_MS = 1000;

    // save state keys
    public static final String KEY_NAME = "name";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_URL = "url";
    public static final String KEY_KEY = "key";
    public static final String KEY_OBJECT_ID = "objectID";
    public static final String KEY_FILE_NAME_PART = "fileNamePart";
    public static final String KEY_FILE_NAME_DEST = "fileNameDest";
    public static final String KEY_CONTENT_SIZE = "contentSize";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String KEY_BYTES_READ = "bytesRead";
    public static final String KEY_TARGET_NAME = "targetName";
    public static final String KEY_DOWNLOAD_STATE = "downloadState";
    public static final String KEY_DOWNLOAD_TYPE = "downloadType";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String KEY_ERROR_MSG = "errorMsg";

    /**
     * Used as the lock for every state change, so it must be set by a constructor or
     * setDownloadManager before any synchronized method runs.
     */
    protected DownloadManager downloadManager;
    protected int downloadState;
    protected String name;
    /**
     * startTime is zero when the transfer has not begun or has been stopped; stopDownload uses
     * that to report whether it had started, and the stats methods skip estimates while it is
     * zero.
     */
    protected long startTime;
    protected long lastUpdate;
    protected long contentSize;
    protected String contentType;
    /**
     * bytesRead includes the rangeOffset already present when resuming; the rate and
     * remaining-time estimates subtract rangeOffset so they measure only the current session.
     */
    protected long bytesRead;
    protected long rangeOffset;

    protected int errorCode;
    protected String errorMsg;
    /**
     * The current worker; run and handleDownloadCompleted compare it with the current thread so
     * that a worker replaced by a stop or restart neither clears nor completes the newer state.
     */
    protected Thread thread;

    protected String bookmark = null;

    protected String key;

    private DownloadQueue queue;

    protected List<ProgressiveStream> streams; // streams reading the downloaded file

    /**
     * Any earlier notification is cancelled by startDownload, and handleDownloadFailure opens one
     * only if none is held.
     */
    protected AnyDownloadNotification notification;

    protected AnyDownloadItem(DownloadManager dm, DownloadQueue dq) {
        super();
        downloadManager = dm;
        queue = dq;
    }

    /**
     * Wraps an already downloaded file as a COMPLETED item keyed by its absolute path; with a null
     * file only the manager and queue are set, and the state stays at its default of PENDING (0).
     */
    public AnyDownloadItem(DownloadManager dm, DownloadQueue dq, File file) {
        downloadManager = dm;
        queue = dq;

        if (file != null) {
            downloadState = COMPLETED; // we are already done downloading
            startTime = 0;
            contentSize = file.length();
            contentType = checkForMedia(file.getAbsolutePath());
            key = file.getAbsolutePath();
            name = file.getName();
        }
    }

    /**
     * Item for a URL, named by the URL and left PENDING; its queue stays null until setQueue is
     * called.
     */
    public AnyDownloadItem(DownloadManager dm, String url) {
        downloadManager = dm;
        name = url;
        downloadState = PENDING;
    }

    public AnyDownloadItem(DownloadManager dm, String url, String bookmark) {
        this(dm, url);
        this.bookmark = bookmark;
    }

    /**
     * Let this download item get the download manager when restoring state
     * @param dm the download manager
     */
    public void setDownloadManager(DownloadManager dm) {
        downloadManager = dm;
    }

    /**
     * Check the name of the file to determine the type. This would fail for
     * downloads without extension. Ideally use the HTTP header and fail back to
     * the extension if no header is available
     *
     * @param url the URL or path to get the file extension
     * @return the content type or null if unknown
     */
    public static String checkForMedia(String url) {
        // Matching runs on the lower-cased URI path, so a query string and letter case do not
        // affect the result. Suffixes are tested with endsWith first, then container hints with
        // contains, in order; e.g. "/a/b.m2ts?x=1" has path "/a/b.m2ts", which matches ".m2ts"
        // before the later ".m2t" test that it would also satisfy.
        String contentType = null;

        if (url == null) {
            contentType = null;
        } else {
            String file = Uri.parse(url).getPath();
            if (file == null) {
                contentType = null;
            } else {
                file = file.toLowerCase();

                if (file.endsWith(".mp3")) {
                    contentType = "audio/mp3";
                } else if (file.endsWith(".mp4") || file.endsWith(".3gp") || file.endsWith(".m4v") || file.endsWith(".3g2")) {
                    contentType = "video/mp4";
                } else if (file.endsWith(".m4a")) {
                    contentType = "audio/mp4";
                } else if (file.endsWith(".wmv")) {
                    contentType = "video/x-ms-wmv";
                } else if (file.endsWith(".wma")) {
                    contentType = "audio/x-ms-wma";
                } else if (file.endsWith(".asf")) {
                    contentType = "video/x-ms-asf";
                } else if (file.endsWith(".bmp")) {
                    contentType = "image/bmp";
                } else if (file.endsWith(".gif")) {
                    contentType = "image/gif";
                } else if (file.endsWith(".jpg") || file.endsWith(".jpeg")) {
                    contentType = "image/jpeg";
                } else if (file.endsWith(".png")) {
                    contentType = "image/png";
                } else if (file.endsWith(".mov")) {
                    contentType = "video/quicktime";
                } else if (file.endsWith(".m3u8")) {
                    contentType = "application/x-mpegurl";
                } else if (file.contains(".ism")) {
                    contentType = "video/mpeg";
                } else if (file.contains(".tts") || file.contains(".m2ts") || file.contains(".mts")) {
                    contentType = "video/vnd.dlna.mpeg-tts";
                } else if (file.contains(".ts") || file.contains(".m2t")) {
                    contentType = "video/mpeg";
                } else if (file.contains(".mkv")) {
                    contentType = "video/x-matroska";
                }
            }
        }

        return contentType;
    }

    public final void setQueue(DownloadQueue dq) {
        queue = dq;
    }

    public final DownloadQueue getQueue() {
        return queue;
    }

    public final boolean isCompleted() {
        // A DOWNLOADING item counts as complete once bytesRead reaches contentSize, before
        // handleDownloadCompleted moves it to COMPLETED; after deleteCachedData, contentSize is
        // -1.
        return (downloadState == COMPLETED) || ((downloadState == DOWNLOADING) && (bytesRead == contentSize));
    }

    public final boolean isPaused() {
        return downloadState == PAUSED;
    }

    public final int getDownloadState() {
        return downloadState;
    }

    public final long getContentSize() {
        return contentSize;
    }

    public final long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * Get target file name without extension for display
     *
     * @return target file name without extension
     */
    public final String getTargetNameShort() {
        // Cuts at the last dot, e.g. "movie.part.mp4" gives "movie.part"; a name with no dot is
        // returned whole and a null name stays null.
        String name = getTargetName();
        if (name != null) {
            int pos = name.lastIndexOf(".");
            if (pos >= 0) {
                name = name.substring(0, pos);
            }
        }
        return name;
    }

    public final String getUniqueKey() {
        return key;
    }

    @WorkerThread
    public void pause() {
        // Pausing keeps open streams attached and fires the pause event.
        synchronized (downloadManager) {
            stopDownload(true /*pause*/, true/*fire event*/);
        }
    }

    @WorkerThread
    public void stop() {
        synchronized (downloadManager) {
            downloadManager.stopDownload(this);
        }
    }

    @WorkerThread
    public void start(boolean resumeDownload) {
        synchronized (downloadManager) {
            // A start while DOWNLOADING only logs a warning; in any other state, a fresh start
            // (resumeDownload false) resets size, type, byte count and streams before the manager
            // takes the item.
            if (downloadState == DOWNLOADING) {
                Log.w(TAG, "already downloading item");
            } else {
                if (!resumeDownload) {
                    deleteCachedData();
                }
                // add to download manager
                downloadManager.downloadItem(this, true);
            }
        }
    }

    //-------------------------------------------- Do not delete the file (hide the video in the list)
    @WorkerThread
    public final void remove() {
        // Posted through the manager's postAsync and run under the manager lock; removeItem marks
        // the item REMOVED before the manager drops it, and the target file is kept.
        postAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (downloadManager) {
                    removeItem(false/*deleteCompletedFile*/);
                    downloadManager.removeItem(AnyDownloadItem.this);
                }
            }
        });
    }

    //-------------------------------------------- Delete completed files when removing from the list
    @WorkerThread
    public final void delete() {
        // Same path as remove, except that a file the item had already completed is deleted too.
        postAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (downloadManager) {
                    removeItem(true/*deleteCompletedFile*/);
                    downloadManager.removeItem(AnyDownloadItem.this);
                }
            }
        });
    }

    public final boolean targetFileExists() {
        File targetFile = getTargetFile();
        return (targetFile != null) && targetFile.exists();
    }

    /**
     * Get target file that stores the downloaded file
     *
     * @return target file or null
     */
    public abstract File getTargetFile();

    /**
     * Get target download file name
     *
     * @return the target file output name
     */
    public abstract String getTargetName();

    /**
     * Get input content location URI
     *
     * @return the content location
     */
    public abstract URI getContentLocation();

    /**
     * Get content category (used to calculate target file name)
     *
     * @return content category
     */
    public abstract String getCategory();

    /**
     * Get item download type
     *
     * @return download type: DTCP, HTTP, etc.
     */
    public abstract int getDownloadType();

    public abstract boolean allowConcurrentDownloads();

    public boolean isConcurrent(AnyDownloadItem item) {
        // Two items count as concurrent only when their download types match; a null item never
        // does.
        return ((item != null) && (item.getDownloadType() == getDownloadType()));
    }

    public boolean canPause() {
        return true;
    }

    public abstract boolean isLocal();

    public abstract String getTargetBookmark();

    @WorkerThread
    protected void removeItem(boolean deleteCompletedFile) {
        // A second remove or delete does nothing. A running transfer is stopped without an event,
        // the state becomes REMOVED, caches are cleared, and the completed file is deleted only if
        // the item had been COMPLETED.
        if (downloadState != REMOVED) {
            int oldState = downloadState;
            if (oldState == DOWNLOADING) {
                stopDownload(false /*pause*/, false/*fire event*/);
            }
            downloadState = REMOVED;
            deleteCachedData();
            if ((oldState == COMPLETED) && deleteCompletedFile) {
                deleteCompletedFile();
            }
        }
    }

    /**
     * Overwrite download file that already exists
     */
    public abstract void overwrite();

    //---------------------------------------------------- Download thread ----------------------------------------------------
    protected void startDownload() {
        // Any earlier notification is cancelled, and thread is assigned before start so run and
        // handleDownloadCompleted can recognise this worker.
        Thread t = new Thread(this);

        if (notification != null) {
            notification.cancel();
            notification = null;
        }

        thread = t;
        t.start();
    }

    @Override
    public void run() {
        // Every Throwable, errors included, is caught so a failing transfer still reaches
        // handleDownloadError instead of ending the thread with no state change.
        try {
            performSyncDownload();
        } catch (Throwable th) {
            // must catch all exceptions
            Log.e(TAG, "unexpected download exception", th);
            handleDownloadError(th);
        }

        // Clears thread only if no newer worker replaced this one while it ran.
        synchronized (downloadManager) {
            if (thread == Thread.currentThread()) {
                thread = null;
            }
        }
    }

    /**
     * Perform download operation
     */
    protected abstract void performSyncDownload();

    @WorkerThread
    protected boolean handleError(int err, String errMsg) {
        // Records the error and sets FAILURE whatever the state; the error event is fired and true
        // returned only if the item was DOWNLOADING, so callers run handleDownloadFailure only for
        // an active transfer.
        boolean res = true;
        int oldState = downloadState;
        downloadState = FAILURE;
        errorCode = err;
        errorMsg = errMsg;

        if (oldState == DOWNLOADING) {
            downloadManager.fireEvent(this, err, errMsg);
        } else {
            res = false;
        }

        return res;
    }

    @WorkerThread
    protected void stopDownload(boolean pause, boolean postEvent) {
        synchronized (downloadManager) {
            // Only a DOWNLOADING or PAUSED item is affected. A stop moves it to PENDING and closes
            // the streams, while a pause keeps them; both call finalizeDownload, which clears
            // thread so that a worker still running fails the check in handleDownloadCompleted. A
            // pause fires event 3, and a stop fires event 4 with whether startTime had been set.
            if ((downloadState == DOWNLOADING) || (downloadState == PAUSED)) {
                Log.v(TAG, "stopDownload: " + key);
                boolean wasStarted = true;
                if (startTime == 0) {
                    wasStarted = false;
                }
                downloadState = (pause) ? PAUSED : PENDING;
                // release the streams unless pausing
                if (!pause) {
                    resetStreams();
                }
                finalizeDownload();
                startTime = 0;

                if (postEvent) {
                    if (pause) {
                        downloadManager.fireEvent(this, 3, null);
                    } else {
                        downloadManager.fireEvent(this, 4, wasStarted);
                    }
                }
            }
        }
    }

    @WorkerThread
    protected void finalizeDownload() {
        // Clearing thread makes the running worker fail the thread check in
        // handleDownloadCompleted and keeps run from clearing a newer worker.
        thread = null;
    }

    protected void deleteCachedData() {
        // A size of -1 marks it unknown, so getProgress returns -1 and isCompleted cannot match by
        // byte count until a new size is set.
        contentSize = -1;
        contentType = null;
        bytesRead = 0;
        resetStreams();
    }

    protected void deleteCompletedFile() {
        // Here only the streams are closed; the method is protected and non-final, so subclasses
        // can override it.
        resetStreams();
    }

    @WorkerThread
    protected boolean handleIOError(String op, Throwable th) {
        // Builds error -3 from the operation name, plus the throwable's text when one is given,
        // e.g. "download error: " followed by the exception's toString.
        String msg = op;
        if (th != null) {
            msg += ": " + th;
        }
        return handleError(-3, msg);
    }

    @WorkerThread
    protected void handleDownloadError(Throwable th) {
        // If the item is no longer DOWNLOADING, a stop or pause ended the transfer, so the error
        // is only logged as an interruption; handleIOError returns true, and failure handling
        // runs, only for a DOWNLOADING item.
        if (downloadState == DOWNLOADING) {
            Log.e(TAG, "download error", th);
        } else {
            Log.v(TAG, "download interrupted: " + th);
        }

        finalizeDownload();

        if (handleIOError("download error", th)) {
            handleDownloadFailure();
        }
    }


    /**
     * Handle a download error with the given message
     *
     * @param msg the error message
     */
    @WorkerThread
    protected void handleDownloadError(String msg) {
        // Same flow as the Throwable variant, with the message in place of exception text.
        if (downloadState == DOWNLOADING) {
            Log.e(TAG, "download error: " + msg);
        } else {
            Log.v(TAG, "download interrupted: " + msg);
        }

        finalizeDownload();

        if (handleIOError("download error: " + msg, null)) {
            handleDownloadFailure();
        }
    }

    /**
     * Handle a download error with the given code and message
     *
     * @param err    the error code
     * @param errMsg the error message
     */
    @WorkerThread
    protected void handleDownloadError(int err, String errMsg) {
        // Same flow, but the caller's code and message are stored as given.
        if (downloadState == DOWNLOADING) {
            Log.e(TAG, "download error" + err);
        } else {
            Log.v(TAG, "download interrupted: " + err);
        }

        finalizeDownload();

        if (handleError(err, errMsg)) {
            handleDownloadFailure();
        }
    }

    @WorkerThread
    protected void handleDownloadCompleted() {
        synchronized (downloadManager) {
            // Completes only if the item is still DOWNLOADING and this thread is still its worker;
            // after a stop, pause or restart the notification is just ended as cancelled.
            if ((downloadState == DOWNLOADING) && (thread == Thread.currentThread())) {
                Log.v(TAG, "download finished: " + key);
                finalizeDownload();

                // A known size that differs from the bytes read fails the download, e.g. size 1000
                // with 900 read; an unknown size (-1 or 0) takes the read count as the size.
                if ((contentSize > 0) && (bytesRead != contentSize)) {
                    String msg = "file size mismatch (read=" + bytesRead + " size=" + contentSize + "resume="
                            + rangeOffset;
                    handleError(-3, msg);
                    handleDownloadFailure();
                    if (notification != null) {
                        downloadManager.endNotification(notification, true/*cancelled*/);
                    }
                } else {
                    contentSize = bytesRead;
                    downloadManager.fireEvent(this, 2, null);

                    // Event 2 fires before the subclass's post-processing. If
                    // handleStreamsCompleted returns false, this method only ends the notification
                    // as cancelled, leaving the state as it is and not calling
                    // handleDownloadFailure.
                    boolean res = handleStreamsCompleted();
                    if (!res) {
                        if (notification != null) {
                            downloadManager.endNotification(notification, true/*cancelled*/);
                        }
                    } else {
                        downloadState = COMPLETED;
                        downloadManager.fireEvent(this, 5, null);

                        if (notification != null) {
                            downloadManager.endNotification(notification, false/*cancelled*/);
                        }
                    }
                }
            } else {
                Log.w(TAG, "download interrupted");
                finalizeDownload();
                if (notification != null) {
                    downloadManager.endNotification(notification, true/*cancelled*/);
                }
            }
        }
    }

    // additional processing after downloading files
    //  if return false then handle download failure
    protected abstract boolean handleStreamsCompleted();

    @WorkerThread
    protected void handleDownloadFailure() {
        // Opens a failure notification only when none is held, then fires event 6.
        Log.e(TAG, "download failed: " + key);
        finalizeDownload();
        downloadState = FAILURE;
        if (notification == null) {
            notification = downloadManager.startNotification(this, true); // notify user about failure
        }
        downloadManager.fireEvent(this, 6, null);
    }

    public int getErrorCode() {
        // Outside FAILURE, the stored code and message are hidden; nothing shown clears them when
        // a download restarts.
        return (downloadState == FAILURE) ? errorCode : 0;
    }

    public String getErrorMessage() {
        return (downloadState == FAILURE) ? errorMsg : null;
    }

    public long getEndTime() {
        synchronized (downloadManager) {
            long endTime = -1;
            // Remaining milliseconds are extrapolated from this session's rate as elapsed ×
            // (session total / session bytes − 1); e.g. offset 0, size 1000 and 250 read after
            // 2000 ms give 2000 × (4 − 1) = 6000. The result is -1 while not downloading, with an
            // unknown size, with nothing read this session, or before one second has passed.
            if ((downloadState == DOWNLOADING) && (startTime != 0) && (contentSize > 0) && (bytesRead != 0)) {
                long time = System.currentTimeMillis();
                long delta = time - startTime;
                if (delta < MIN_STATS_TIME_MS) {
                    // no stats yet
                } else {
                    long diff = bytesRead - rangeOffset;
                    long total = contentSize - rangeOffset;
                    if (diff != 0)
                        endTime = (long) ((float) delta * (total / (float) diff - 1.0));
                    Log.e(TAG, "Time remaining: " + endTime);
                }
            }
            return endTime;
        }
    }

    public String getEndTimeStr() {
        long endTime = getEndTime();

        if (endTime == -1)
            return null;

        // Rounds to whole seconds and splits into h:mm:ss, e.g. 3725400 ms gives 3725 s and
        // "1:02:05".
        endTime = Math.round(endTime / 1000.0f);
        // format h:mm:ss
        int sec = (int) (endTime % 60);
        int min = (int) ((endTime / 60) % 60);
        int hour = (int) ((endTime / 60) / 60);
        return String.format("%d:%02d:%02d", hour, min, sec);
    }

    public int getDownloadRate() {
        synchronized (downloadManager) {
            int res = -1;
            if ((downloadState == DOWNLOADING) && (startTime != 0) && (bytesRead != 0)) {
                long time = System.currentTimeMillis();
                long delta = time - startTime;
                if (delta < MIN_STATS_TIME_MS) {
                    // no stats yet
                } else {
                    // Bytes per second for this session only, e.g. 500000 bytes past the offset
                    // over 2500 ms gives 200000.
                    res = (int) (1000 * (bytesRead - rangeOffset) / delta);
                }
            }
            return res;
        }
    }

    // return value in %
    public int getProgress() {
        synchronized (downloadManager) {
            int res;
            // Integer percent, e.g. 333 of 1000 bytes gives 33; a COMPLETED item reports 100 even
            // when its size is unknown.
            if (downloadState == COMPLETED) {
                res = 100; // already downloaded
            } else if (contentSize <= 0) {
                res = -1;
            } else {
                res = (int) (bytesRead * 100 / contentSize);
            }
            return res;
        }
    }

    public long getBytesDownloaded() {
        return bytesRead;
    }

    public String getBookmark() {
        return bookmark;
    }

    public final String getName() {
        return name;
    }

    protected void streamClosed(ProgressiveStream stream) {
        // Called when a stream closes, so it no longer counts in getStreamCount.
        synchronized (downloadManager) {
            if (streams != null) {
                streams.remove(stream);
            }
        }
    }

    public int getStreamCount() {
        synchronized (downloadManager) {
            return (streams == null) ? 0 : streams.size();
        }
    }

    private void resetStreams() {
        // Closes every reader, then empties the list but keeps the list object.
        if (streams != null) {
            for (ProgressiveStream stream : streams) {
                stream.close();
            }
            streams.clear();
        }
    }

    public abstract ProgressiveStream getStream() throws IOException;

    /**
     * @param targetFile the downloaded file
     * @return status
     */
    protected abstract boolean downloadedFile(File targetFile);

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String type) {
        contentType = type;
    }

    protected void postAsync(Runnable runnable) {
        downloadManager.postAsync(runnable);
    }

    // ------------------------- Save state -------------------------------------------

    /**
     * Save download item state
     *
     * @param editor        Shared preferences editor
     * @param itemKeyPrefix key to store this item in the shared preferences
     * @return true on success
     */
    protected abstract boolean save(SharedPreferences.Editor editor, String itemKeyPrefix);
}
