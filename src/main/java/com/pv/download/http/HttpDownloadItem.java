/*
 * Downloads over HttpURLConnection on the calling worker thread. performSyncDownload marks the
 * item DOWNLOADING under the manager lock and resumes from the .part file's length. It then checks
 * the reply and the free space and copies 16 KB chunks into the part file, raising bytesRead and
 * sending progress events. An item comes from one of three constructors: a new URL, a file already
 * downloaded, or the keys that save writes to shared preferences. Shared state changes under the
 * download manager's lock, which ProgressiveStream readers also take.
 */
package com.pv.download.http;

import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;

import com.pv.download.AnyDownloadItem;
import com.pv.download.DownloadManager;
import com.pv.download.DownloadQueue;
import com.pv.download.ProgressiveStream;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Download item that fetches content over HTTP into a file of its category's folder. The data goes
 * to "name.part" first, which lets a stopped download resume where it ended (an HTTP range
 * request), and becomes the target file when complete. Its download type is stored as 1 and its
 * unique key is the target file's path.
 */
public class HttpDownloadItem extends AnyDownloadItem {
    private static final String TAG = "HttpDownloadItem";

    private static final String PART = ".part";
    /**
     * The timeout applies to connecting and to each read; a stalled read throws an IOException
     * that ends as a download error.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private URI url;
    private String category;
    private String targetName;
    private File targetFile;

    /** A new download of the URL, to the target name in the category's folder. */
    public HttpDownloadItem(DownloadManager downloadManager, URI url, String targetName, String category) {
        super(downloadManager, url.toString());
        this.url = url;
        this.category = category;
        this.targetName = targetName != null && targetName.length() > 0 ? targetName : new File(url.getPath()).getName();
        this.targetFile = new File(downloadManager.getCategoryFolder(category), this.targetName);
        // Two items with the same category folder and target name get the same key.
        this.key = targetFile.getAbsolutePath();
        this.contentType = checkForMedia(url.toString());
        this.streams = new CopyOnWriteArrayList<ProgressiveStream>();
    }

    /** An item for an already downloaded file. */
    @WorkerThread
    public HttpDownloadItem(DownloadManager downloadManager, DownloadQueue queue, File file) {
        super(downloadManager, queue, file);
        // With a null file, both target fields stay null. url is never set here either, so save
        // later writes nothing for such an item.
        if (file != null) {
            this.targetName = file.getName();
            this.targetFile = file;
        }
        this.streams = new CopyOnWriteArrayList<ProgressiveStream>();
    }

    /** An item restored from the saved queues. */
    @WorkerThread
    public HttpDownloadItem(DownloadManager downloadManager, DownloadQueue queue, SharedPreferences prefs, String prefix) {
        super(downloadManager, queue);
        String location = prefs.getString(prefix + KEY_URL, null);
        this.url = location == null ? null : URI.create(location);
        this.name = prefs.getString(prefix + KEY_NAME, null);
        this.category = prefs.getString(prefix + KEY_CATEGORY, null);
        this.key = prefs.getString(prefix + KEY_KEY, null);
        // A missing key falls back to the REMOVED state, a size of -1 (unknown) and 0 bytes read.
        this.downloadState = prefs.getInt(prefix + KEY_DOWNLOAD_STATE, REMOVED);
        this.targetName = prefs.getString(prefix + KEY_TARGET_NAME, null);
        String dest = prefs.getString(prefix + KEY_FILE_NAME_DEST, null);
        this.targetFile = dest == null ? null : new File(dest);
        this.contentSize = prefs.getLong(prefix + KEY_CONTENT_SIZE, -1);
        this.contentType = prefs.getString(prefix + KEY_CONTENT_TYPE, null);
        this.bytesRead = prefs.getLong(prefix + KEY_BYTES_READ, 0);
        this.errorCode = prefs.getInt(prefix + KEY_ERROR_CODE, 0);
        this.errorMsg = prefs.getString(prefix + KEY_ERROR_MSG, null);
        // processQueue starts only PENDING items, so a restored DOWNLOADING or PAUSED item would
        // otherwise never run again.
        if (downloadState == DOWNLOADING || downloadState == PAUSED) {
            // a download that was running when the state was saved waits to resume
            downloadState = PENDING;
        }
        this.streams = new CopyOnWriteArrayList<ProgressiveStream>();
    }

    /** Whether the file is the partial data of a download. */
    public static boolean isPartialDownloadFile(File file) {
        // The test is by name alone: clip.mp4.part matches, clip.mp4 does not.
        return file != null && file.getName().endsWith(PART);
    }

    private File partFile() {
        // Needs targetFile to be set; for /x/clip.mp4 this gives /x/clip.mp4.part.
        return new File(targetFile.getPath() + PART);
    }

    @Override
    public URI getContentLocation() {
        return url;
    }

    @Override
    public File getTargetFile() {
        return targetFile;
    }

    @Override
    public String getTargetName() {
        return targetName;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public int getDownloadType() {
        return DOWNLOAD_HTTP;
    }

    @Override
    public boolean allowConcurrentDownloads() {
        return true;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    /** The local server's bookmark of the downloaded file, or null. */
    @Override
    public String getTargetBookmark() {
        return isCompleted() && targetFile != null
                ? MediaControl.getMediaServer().getLocalFileBookmark(targetFile.getAbsolutePath()) : null;
    }

    /** Downloads the content again over the file that already exists. */
    @Override
    public void overwrite() {
        // The old file is deleted and the download restarted under the manager lock, so the two
        // steps happen together.
        synchronized (downloadManager) {
            if (targetFile != null && targetFile.exists() && !targetFile.delete()) {
                Log.w(TAG, "cannot delete " + targetFile);
            }
            start(false);
        }
    }

    @Override
    @WorkerThread
    protected void performSyncDownload() {
        HttpURLConnection connection = null;
        File part;
        synchronized (downloadManager) {
            // The call does nothing if the item is already downloading or has no URL, as for an
            // item made from an existing file.
            if (downloadState == DOWNLOADING || url == null) {
                return;
            }
            part = partFile();
            // A paused or stopped download resumes after the bytes it already has.
            rangeOffset = part.exists() ? part.length() : 0;
            // bytesRead starts at the resume point, so progress and stream readers count the bytes
            // already in the part file.
            bytesRead = rangeOffset;
            downloadState = DOWNLOADING;
            startTime = System.currentTimeMillis();
            lastUpdate = startTime;
        }
        try {
            connection = (HttpURLConnection) url.toURL().openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (rangeOffset > 0) {
                // The range is open-ended: with 40000 bytes on disk this sends bytes=40000-,
                // asking for the rest.
                connection.setRequestProperty("Range", "bytes=" + rangeOffset + "-");
            }
            int status = connection.getResponseCode();
            // Any status outside 200..299, such as 404 or 500, fails the item with code -3.
            if (status / 100 != 2) {
                connection.disconnect();
                handleDownloadError(-3, "HTTP status " + status);
                return;
            }
            synchronized (downloadManager) {
                if (status != HttpURLConnection.HTTP_PARTIAL) {
                    // the server sends it all again
                    rangeOffset = 0;
                    bytesRead = 0;
                }
                long length = connection.getContentLengthLong();
                // Content-Length counts only the bytes sent now, so the offset is added: 40000 on
                // disk plus a 60000-byte body gives 100000. With no length the size is -1.
                contentSize = length < 0 ? -1 : rangeOffset + length;
                if (connection.getContentType() != null) {
                    contentType = connection.getContentType();
                }
                // Free space is checked only when the size is known. Here 100000 - 40000 = 60000
                // bytes must fit.
                if (contentSize > 0 && !downloadManager.checkSizeAndFreeSpace(this, 0)) {
                    connection.disconnect();
                    if (handleError(-11, null)) { // No Free Space
                        handleDownloadFailure();
                    }
                    return;
                }
                // Event 1 (started) and the notification come only after the reply has passed the
                // checks above.
                downloadManager.fireEvent(this, 1, null);
                notification = downloadManager.startNotification(this, true);
            }
            targetFile.getParentFile().mkdirs();
            // The stream appends only when resuming. After a 200 reply rangeOffset is 0, so the
            // old part file is truncated and written again.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part, rangeOffset > 0)) {
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Bytes are written before bytesRead grows, so a ProgressiveStream reading up
                    // to bytesRead only asks for bytes already in the file.
                    out.write(buffer, 0, n);
                    synchronized (downloadManager) {
                        // The check runs after each chunk, so a stop takes effect within one 16 KB
                        // write.
                        if (thread != Thread.currentThread()) {
                            // paused, stopped or removed meanwhile
                            break;
                        }
                        bytesRead += n;
                        long now = System.currentTimeMillis();
                        // Progress events and notification updates happen at most once per
                        // UPDATE_TIME ms, not once per chunk.
                        if (now - lastUpdate >= UPDATE_TIME) {
                            lastUpdate = now;
                            if (notification != null) {
                                notification.update();
                            }
                            downloadManager.fireEvent(this, 2, null);
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            if (connection != null) {
                connection.disconnect();
            }
            // Any I/O failure, a read timeout included, ends here and never reaches
            // handleDownloadCompleted.
            handleDownloadError(e);
            return;
        }
        handleDownloadCompleted();
    }

    /** The data becomes the target file, if an existing one may be overwritten. */
    @Override
    protected boolean handleStreamsCompleted() {
        // An existing target is replaced only if every listener agrees and the delete succeeds.
        // Otherwise the item fails with -4 and the part file stays.
        File part = partFile();
        if (targetFile.exists()) {
            if (!downloadManager.confirmOverwrite(this, targetFile) || !targetFile.delete()) {
                if (handleError(-4, "target file exists: " + targetFile)) {
                    handleDownloadFailure();
                }
                return false;
            }
        }
        // A failed rename becomes an I/O error, and the data stays in the part file.
        if (!part.renameTo(targetFile)) {
            if (handleIOError("cannot rename " + part, null)) {
                handleDownloadFailure();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void deleteCachedData() {
        super.deleteCachedData();
        if (targetFile != null) {
            // Deleting the part file means a later download starts from byte 0 instead of
            // resuming.
            partFile().delete();
        }
    }

    @Override
    protected void deleteCompletedFile() {
        super.deleteCompletedFile();
        if (targetFile != null && targetFile.exists() && !targetFile.delete()) {
            // A file that can't be deleted is reported to the listeners as error event -6.
            downloadManager.fireEvent(this, -6, null);
        }
    }

    @Override
    protected boolean downloadedFile(File file) {
        // Only the finished target counts as this item's file; its .part file does not.
        return file != null && file.equals(targetFile);
    }

    /** A stream of the download's data, which waits for data still to come. */
    @Override
    public ProgressiveStream getStream() throws IOException {
        synchronized (downloadManager) {
            // A completed item streams its target file; any other item streams its part file. The
            // choice is made under the lock, so state and file agree.
            ProgressiveStream stream = new ProgressiveStream(this, downloadState == COMPLETED ? targetFile : partFile());
            streams.add(stream);
            return stream;
        }
    }

    @Override
    protected boolean save(SharedPreferences.Editor editor, String prefix) {
        // An item with neither a URL nor a target can't be restored, so nothing is written and
        // false tells the caller so.
        if (url == null && targetFile == null) {
            return false;
        }
        editor.putString(prefix + KEY_URL, url == null ? null : url.toString());
        editor.putString(prefix + KEY_NAME, name);
        editor.putString(prefix + KEY_CATEGORY, category);
        editor.putString(prefix + KEY_KEY, key);
        // The state is stored as it is; the restoring constructor turns DOWNLOADING and PAUSED
        // back into PENDING.
        editor.putInt(prefix + KEY_DOWNLOAD_STATE, downloadState);
        editor.putString(prefix + KEY_TARGET_NAME, targetName);
        editor.putString(prefix + KEY_FILE_NAME_DEST, targetFile == null ? null : targetFile.getPath());
        editor.putLong(prefix + KEY_CONTENT_SIZE, contentSize);
        editor.putString(prefix + KEY_CONTENT_TYPE, contentType);
        editor.putLong(prefix + KEY_BYTES_READ, bytesRead);
        editor.putInt(prefix + KEY_ERROR_CODE, errorCode);
        editor.putString(prefix + KEY_ERROR_MSG, errorMsg);
        return true;
    }
}
