/*
 * Represents a DTCP Move download, driven by a DtcpMoveSession and persisted in SharedPreferences
 * like the other item kinds. performSyncDownload runs on the download's own thread. Under the
 * manager lock it initializes and queries the session, checks free space and starts a
 * DownloadUpdateThread. It then runs the blocking session start outside the lock, stops and joins
 * the poller, and checks the file size under the lock before reporting completion. The poller
 * shares bytesRead, contentSize and notification with the worker, touching them under the same
 * lock.
 */
package com.pv.download.dtcpmove;

import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;
import android.util.SparseIntArray;

import com.pv.download.AnyDownloadItem;
import com.pv.download.AnyDownloadNotification;
import com.pv.download.DownloadManager;
import com.pv.download.DownloadQueue;
import com.pv.download.ProgressiveStream;
import com.pv.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;

public class DtcpMoveDownloadItem extends AnyDownloadItem
{
    private static final String TAG = "DtcpMoveDownloadItem";

    /**
     * Suffix tested by isPartialDownloadFile against the end of a file name; "clip.ts.tmp", for
     * example, counts as partial.
     */
    private static final String TMP = "tmp";

    // maps DTCP Move session errors to download listener errors
    private static final SparseIntArray sDtcpErrorToDownloadListenerError;
    /**
     * Looked up with get(result, -3), so any session code missing from this table also becomes -3.
     */
    static
    {
        sDtcpErrorToDownloadListenerError = new SparseIntArray();
        sDtcpErrorToDownloadListenerError.append(51, -3);
        sDtcpErrorToDownloadListenerError.append(52, -3);
        sDtcpErrorToDownloadListenerError.append(53, -3);
        sDtcpErrorToDownloadListenerError.append(54, -3);
        sDtcpErrorToDownloadListenerError.append(55, -11);
        sDtcpErrorToDownloadListenerError.append(56, -3);
        sDtcpErrorToDownloadListenerError.append(57, -3);
        sDtcpErrorToDownloadListenerError.append(58, -4);
        sDtcpErrorToDownloadListenerError.append(59, -3);
    }

    /**
     * Null for items rebuilt from a file or from preferences. getContentLocation and getBookmark
     * then return null, and performSyncDownload stops at its null check.
     */
    private DtcpMoveSession dtcpSession;
    private String category;
    private String url;
    private String objectId;
    /**
     * Cached target bookmark, filled lazily by getTargetBookmark. It is not what getBookmark
     * returns; that value comes from the session.
     */
    private String bookmark;

    private String targetName;
    /**
     * Set from the session's target path when a download starts, and read by downloadedFile,
     * deleteCompletedFile and save.
     */
    private File fileNameDest;
    /**
     * Set and cleared by performSyncDownload around the blocking session start.
     */
    private Thread updateThread;

    /**
     * Uses the session id as the unique key and fires event 8, both only when a session is given.
     * With a null session the key stays as the superclass left it.
     */
    @WorkerThread
    public DtcpMoveDownloadItem(DownloadManager downloadManager, String name, String objectId, String url, DtcpMoveSession dtcpSession, String category) {

        super(downloadManager, name);

        if (dtcpSession != null)
        {
            Log.i(TAG, "DtcpMoveDownloadItem: name=" + name + " dtcpSession=" + dtcpSession.toString());
        }
        else
        {
            Log.e(TAG, "DtcpMoveDownloadItem: name=" + name + " dtcpSession=NULL");
        }

        this.dtcpSession = dtcpSession;
        this.category = category;
        this.objectId = objectId;
        this.url = url;

        if (dtcpSession != null) {
            this.key = dtcpSession.getId();
            downloadManager.fireEvent(this, 8, null);
        }
    }

    // creates an item for an already downloaded file
    @WorkerThread
    public DtcpMoveDownloadItem(DownloadManager downloadManager, DownloadQueue queue, File targetFile)
    {
        // A null targetFile leaves every field set here at its default.
        super(downloadManager, queue, targetFile);

        if (targetFile != null)
        {
            this.dtcpSession = null;
            this.targetName = targetFile.getName();

            this.category = null;
            this.bookmark = null;
            this.fileNameDest = targetFile;
        }
    }

    /**
     * Reads back the keys that save writes. A missing state defaults to 6 and a missing size to
     * -1. No session is restored, so dtcpSession stays null.
     */
    @WorkerThread
    public DtcpMoveDownloadItem(DownloadManager downloadManager, DownloadQueue queue, SharedPreferences prefs, String prefix)
    {
        super(downloadManager, queue);

        this.objectId = prefs.getString(prefix + "objectID", null);
        this.url = prefs.getString(prefix + "url", null);

        this.name = prefs.getString(prefix + "name", null);
        this.category = prefs.getString(prefix + "category", null);
        this.key = prefs.getString(prefix + "key", null);
        this.downloadState = prefs.getInt(prefix + "downloadState", 6);
        this.targetName = prefs.getString(prefix + "targetName", null);

        this.contentSize = prefs.getLong(prefix + "contentSize", -1);
        this.contentType = prefs.getString(prefix + "contentType", null);
        this.fileNameDest = getFile(prefs, prefix + "fileNameDest");
        this.bytesRead = prefs.getLong(prefix + "bytesRead", 0);

        this.errorCode = prefs.getInt(prefix + "errorCode", 0);
        this.errorMsg = prefs.getString(prefix + "errorMsg", null);

        if (downloadState == 1
            || downloadState == 2)
        {
            // a download that was running when the state was saved is reset to inactive
            downloadState = 0;
        }
    }

    @Override
    public int getDownloadType()
    {
        // DownloadQueue stores this value as the downloadType key, which makes readDownloadItem
        // rebuild this class on load.
        return 2;
    }

    /**
     * A missing key gives null rather than a File for an empty path.
     */
    private File getFile(SharedPreferences prefs, String key)
    {
        File result = null;
        String path = prefs.getString(key, null);
        if (path != null)
        {
            result = new File(path);
        }

        return result;
    }

    /**
     * Always returns true, so DownloadQueue counts every item of this kind. The target name goes
     * through getTargetName, which may first fetch it from the session. The destination is written
     * only when it is set.
     */
    @Override
    protected boolean save(SharedPreferences.Editor editor, String prefix)
    {
        editor.putString(prefix + "objectID", this.objectId);
        editor.putString(prefix + "url", this.url);

        editor.putString(prefix + "name", this.name);
        editor.putString(prefix + "category", this.category);
        editor.putString(prefix + "key", this.key);
        editor.putInt(prefix + "downloadState", this.downloadState);
        editor.putString(prefix + "targetName", this.getTargetName());

        editor.putLong(prefix + "contentSize", this.contentSize);
        editor.putString(prefix + "contentType", this.contentType);
        saveFile(editor, prefix + "fileNameDest", this.getTargetFile());

        // Long (bytesRead)
        editor.putLong(prefix + "bytesRead", this.bytesRead);

        editor.putInt(prefix + "errorCode", this.errorCode);
        editor.putString(prefix + "errorMsg", this.errorMsg);

        return true;
    }

    private void saveFile(SharedPreferences.Editor editor, String key, File file)
    {
        if (file != null)
        {
            editor.putString(key, file.toString());
        }
    }

    @Override
    public URI getContentLocation()
    {
        return dtcpSession != null ? dtcpSession.getSource() : null;
    }

    @Override
    public String getBookmark()
    {
        return dtcpSession != null ? dtcpSession.getBookmark() : null;
    }

    @Override
    public void pause()
    {
        Log.i(TAG, "pause: Not Supported");
    }

    @Override
    public void stop()
    {
        Log.i(TAG, "remove");
        remove();
    }

    @Override
    public void overwrite()
    {
        Log.i(TAG, "overwrite: Not Supported");
    }

    @Override
    @WorkerThread
    protected void performSyncDownload()
    {
        Log.i(TAG, "performSyncDownload");
        // Returns at once if the state is already 1. The lock is held through the one-second
        // sleep, init, the first update and the space check, so other manager-locked calls wait
        // that long. Every early failure clears thread after reporting.
        synchronized (this.downloadManager)
        {
            if (downloadState == 1)
            {
                return;
            }

            try
            {
                // Sleep for 1 second before downloading
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // Ignore exception, don't care
            }

            // a stopped download deletes its existing file first
            if (downloadState == 4)
            {
                deleteCompletedFile();
            }

            Log.v(TAG, "performSyncDownload, start DTCP MOVE download: " + key);

            // this indicates that a thread exists for this download!
            downloadState = 1;

            // This check runs after the state is set to 1, so a missing session is still recorded
            // as a failure through handleDownloadError.
            if (dtcpSession == null) {
                Log.e(TAG, "performSyncDownload: dtcpSession=NULL");
                handleDownloadError("DTCP Move session is null");
                thread = null;
                return;
            }

            // Init the dtcpmove session
            int result = dtcpSession.init();

            // Init failed?!
            if (result != 0) {
                Log.e(TAG, "performSyncDownload, could not init DTCP Move session, name=" + name);

                // Session codes go through the table: 58 becomes -4, 55 becomes -11, and an
                // unlisted code becomes -3.
                handleDownloadError(sDtcpErrorToDownloadListenerError.get(result, -3), "could not init DTCP Move session");
                thread = null;
                return;
            }

            startTime = System.currentTimeMillis();
            lastUpdate = startTime;
            // Counters are reset so every attempt starts from zero; rangeOffset stays 0.
            rangeOffset = 0;
            bytesRead = 0;

            dtcpSession.update();

            // Size, type and target path are read only after one update call on the session.
            contentSize = dtcpSession.getDownloadSize();
            contentType = dtcpSession.getContentType();
            fileNameDest = new File(dtcpSession.getTargetDest());

            // Check if we have enough disk space for downloading this item
            if (contentSize > 0 && !downloadManager.checkSizeAndFreeSpace(this, 0))
            {
                Log.e(TAG, "performSyncDownload, not enough disk space for download");

                if (handleError(-11, null)) // No Free Space
                {
                    handleDownloadFailure();
                }
                thread = null;
                return;
            }

            // let the download manager send the status change to its listeners
            downloadManager.fireEvent(this, 1, null);

            // The poller starts while this lock is still held, so its first locked update waits
            // until the block ends.
            updateThread = new DownloadUpdateThread();
            updateThread.start();
        }

        // the session runs outside the lock so the update thread can report progress
        int result = dtcpSession.start();
        // Clearing this ends the update thread's loop, which runs only while updateThread points
        // to it. The thread is then woken and awaited so its last progress and notification are
        // settled before the result is handled.
        Thread poller = updateThread;
        updateThread = null;
        if (poller != null)
        {
            poller.interrupt();
            try
            {
                poller.join();
            }
            catch (InterruptedException e)
            {
                // Ignore exception, don't care
            }
        }

        synchronized (this.downloadManager)
        {
            // A start failure is reported only if this thread still owns the download. If thread
            // now refers to another thread or is null, the report is skipped, but the notification
            // is still ended as failed.
            if (result != 0)
            {
                if (thread == Thread.currentThread())
                {
                    Log.e(TAG, "performSyncDownload, DTCP MOVE start failed, name=" + name);

                    handleDownloadError(sDtcpErrorToDownloadListenerError.get(result, -3), "could not create connection");

                    thread = null;
                }
                if (notification != null)
                {
                    downloadManager.endNotification(notification, true); // failed = true
                }

                return;
            }

            // Checked only after a successful start; see checkDownloadSize for the threshold.
            if (!checkDownloadSize())
            {
                if (thread == Thread.currentThread())
                {
                    Log.e(TAG, "performSyncDownload, DTCP MOVE start failed: Downloaded size mismatch, name=" + name);

                    handleDownloadError("DTCP download size mismatch");

                    thread = null;
                }
                return;
            }

            dtcpSession.getFinalBookmark();
        }

        synchronized (this.downloadManager)
        {
            // bytesRead is set to contentSize before completion is reported, so progress reads
            // complete.
            bytesRead = contentSize;
        }

        // Called outside the lock, after bytesRead has been updated under it.
        handleDownloadCompleted();
    }

    private boolean checkDownloadSize()
    {
        // Any exception while building the File, such as the one new File(null) throws when the
        // session has no target path, counts as a failed check.
        File f;
        try
        {
            f = new File(dtcpSession.getTargetDest());
        }
        catch (Exception e)
        {
            Log.w(TAG, "checkDownloadSize: " + e.getLocalizedMessage());
            return false;
        }

        // the downloaded file must have more than 90% of the expected size
        if (f.length() > 0.90 * contentSize)
        {
            return true;
        }

        Log.w(TAG, "checkDownloadSize failed, actual size=" + f.length() + ", expected size=" + contentSize);

        return false;
    }


    @Override
    @WorkerThread
    protected void deleteCompletedFile()
    {
        Log.i(TAG, "deleteCompletedFile");
        super.deleteCompletedFile();

        if (fileNameDest != null &&  fileNameDest.getAbsolutePath().length() > 0)
        {
            deleteFile(fileNameDest);
        }
        else
        {
            // Delete dtcpmove object
            Log.i(TAG, "deleteCompletedFile, call deleteObject with bookmark=" + getTargetBookmark());

            boolean retval = DtcpMoveSession.deleteObject(getTargetBookmark());
            if (!retval)
            {
                // report the failed deletion
                downloadManager.fireEvent(this, -6, null);
            }
        }
    }

    @WorkerThread
    private boolean deleteFile(File file)
    {
        boolean result = false;
        if (file != null)
        {
            Log.i(TAG, "deleteFile, file: " + file.getAbsolutePath());
            if (file.exists())
            {
                if (!file.delete())
                {
                    downloadManager.fireEvent(this, -6, null);
                }
                else
                {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    protected void stopDownload(boolean pause, boolean sendEvent)
    {
        Log.i(TAG, "stopDownload");
        synchronized (this.downloadManager)
        {
            if (downloadState == 1)
            {
                dtcpSession.cancel();

                super.stopDownload(pause, sendEvent);
            }
        }
    }

    @Override
    protected boolean handleStreamsCompleted()
    {
        return true;
    }

    @Override
    protected boolean downloadedFile(File file)
    {
        return (file != null && fileNameDest != null && file.equals(fileNameDest));
    }

    @Override
    public File getTargetFile()
    {
        return this.fileNameDest;
    }

    @Override
    public String getTargetName()
    {
        if (targetName == null && dtcpSession != null)
        {
            targetName = dtcpSession.getTargetName();
        }

        return targetName;
    }

    @Override
    public String getTargetBookmark()
    {
        Log.i(TAG, "getBookmark");
        if (bookmark == null || bookmark.length() == 0)
        {
            String name = getTargetName();

            if(name!=null)
            {
                int idx = name.indexOf(".");
                if (idx >= 0)
                {
                    name = name.substring(0, idx);
                }

                bookmark = DtcpMoveSession.resolveTargetBookmark(name);
            }
        }

        if (bookmark != null)
        {
            Log.i(TAG, "getBookmark, bookmark=" + bookmark);
        }

        return bookmark;
    }

    @Override
    public String getCategory()
    {
        return this.category;
    }

    @Override
    public ProgressiveStream getStream() throws IOException
    {
        return null;
    }

    @Override
    public boolean isLocal()
    {
        return true;
    }

    /**
     * check if the file is a partial download or not
     *
     * @param file File
     * @return true if file is a partial download
     */
    public static boolean isPartialDownloadFile(File file)
    {
        boolean result = false;
        if (file != null)
        {
            result = file.getName().endsWith(TMP);
        }
        return result;
    }

    public String getUrl()
    {
        return this.url;
    }

    /**
     * Returns the object id
     *
     * @return String
     */
    public String getObjectId() {
       return this.objectId;
    }

    @Override
    public boolean allowConcurrentDownloads()
    {
        return false;
    }

    @Override
    public boolean isConcurrent(AnyDownloadItem item)
    {
        return (item != null) && (this.getDownloadType() == item.getDownloadType());
    }

    @Override
    public boolean canPause()
    {
        return false;
    }

    /**
     * Poller started by performSyncDownload. It creates the item's notification, then about once a
     * second copies position and size from the session, updates the notification and fires a
     * progress event under the manager lock. It ends when interrupted, when updateThread no longer
     * refers to it, or when a session update returns non-zero.
     */
    private class DownloadUpdateThread extends Thread {

        @Override
        public void run()
        {
            AnyDownloadNotification current;
            // The notification is created on this thread and outside the lock; performSyncDownload
            // ends it if the start fails.
            notification = downloadManager.startNotification(DtcpMoveDownloadItem.this, false /* supportPause */);

            while (updateThread == Thread.currentThread())
            {
                try
                {
                    // Sleep and wake up after a second
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e) {
                    // The interrupt from performSyncDownload wakes this sleep and ends the loop at
                    // once.
                    break;
                }

                // Updates Bytes Read and Content Size
                long currentTime = System.currentTimeMillis();
                // The session update runs outside the lock, so only the field writes below block
                // other manager calls.
                if (dtcpSession.update() != 0) {
                    break;
                }

                synchronized (DtcpMoveDownloadItem.this.downloadManager)
                {
                    bytesRead = dtcpSession.getDownloadPosition();
                    contentSize = dtcpSession.getDownloadSize();
                    lastUpdate = currentTime;

                    current = notification;

                    if (current != null)
                    {
                        // Update the notification progress for DTCP Move item
                        current.update();
                    }

                    // report the progress to the download manager
                    downloadManager.fireEvent(DtcpMoveDownloadItem.this, 2, null);
                }
            }
        }
    }
}
