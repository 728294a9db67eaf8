package com.pv.download;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.annotation.WorkerThread;

import com.pv.download.dtcpmove.DtcpMoveDownloadItem;
import com.pv.download.dtcpmove.DtcpMoveSession;
import com.pv.download.http.HttpDownloadItem;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.Log;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app's downloads. Items wait in the pending queue (1), download in the active queue (0)
 * and end in the failed (2) or completed (3) queue; the queues are kept in shared preferences, so
 * they outlive the process. Each item's target folder comes from its category: the categories
 * given at construction, else the public downloads folder. The manager object is the lock for all
 * queue and item state.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    private static final String PREFERENCES = "pv_downloads";
    private static final String KEY_QUEUE = "queue-";
    /** How many items may download at once. */
    private static final int MAX_ACTIVE = 2;

    /** Where the files of one category go, and whether they come by DTCP move. */
    public static class CategoryInfo {
        final String mPath;
        final boolean mDtcpMove;

        public CategoryInfo(String path, boolean dtcpMove) {
            mPath = path;
            mDtcpMove = dtcpMove;
        }
    }

    /** A category name with its {@link CategoryInfo}. */
    public static class CategoryInfoEntry implements Map.Entry<String, CategoryInfo> {
        private final String mKey;
        private CategoryInfo mValue;

        public CategoryInfoEntry(String key, CategoryInfo value) {
            mKey = key;
            mValue = value;
        }

        @Override
        public String getKey() {
            return mKey;
        }

        @Override
        public CategoryInfo getValue() {
            return mValue;
        }

        @Override
        public CategoryInfo setValue(CategoryInfo value) {
            CategoryInfo old = mValue;
            mValue = value;
            return old;
        }
    }

    private final Application mApp;
    private final DownloadNotificationListener mNotificationListener;
    private final Map<String, CategoryInfo> mCategories = new LinkedHashMap<String, CategoryInfo>();
    private final DownloadQueue[] mQueues = new DownloadQueue[4];
    private final List<DownloadListener> mListeners = new CopyOnWriteArrayList<DownloadListener>();
    private final ExecutorService mAsync = Executors.newSingleThreadExecutor();
    /** The items made active whose transfer waits to start on {@link #mAsync}. */
    private final Set<AnyDownloadItem> mStarting = new HashSet<AnyDownloadItem>();
    private boolean mShowNotifications;
    private boolean mStarted;
    private boolean mClosed;

    @WorkerThread
    public DownloadManager(Application app, DownloadNotificationListener notificationListener,
            ArrayList<Map.Entry<String, CategoryInfo>> categories) {
        mApp = app;
        mNotificationListener = notificationListener;
        if (categories != null) {
            for (Map.Entry<String, CategoryInfo> category : categories) {
                mCategories.put(category.getKey(), category.getValue());
            }
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        for (int id = 0; id < mQueues.length; id++) {
            mQueues[id] = new DownloadQueue(this, id);
            try {
                mQueues[id].load(prefs, KEY_QUEUE + id + "-");
            } catch (IllegalArgumentException e) {
                Log.v(TAG, "no saved queue " + id);
            }
        }
        // Items that were downloading when the state was saved wait again.
        while (mQueues[0].count() > 0) {
            mQueues[1].addItemInFront(mQueues[0].lastItem());
        }
    }

    /** The queue of this id: 0 active, 1 pending, 2 failed, 3 completed. */
    public DownloadQueue getQueue(int id) {
        return mQueues[id];
    }

    /** Picks up the downloads already in the category folders and starts the pending ones. */
    @WorkerThread
    public synchronized void start() {
        if (mClosed || mStarted) {
            return;
        }
        mStarted = true;
        mQueues[3].syncItems();
        mQueues[3].syncCompletedItemsInFolder(getCategoryFolder(null), false);
        for (CategoryInfo category : mCategories.values()) {
            mQueues[3].syncCompletedItemsInFolder(new File(category.mPath), category.mDtcpMove);
        }
        processQueue(true);
    }

    /** Pauses the running downloads, keeps the queues and lets go of the manager. */
    @WorkerThread
    public void close() {
        synchronized (this) {
            if (mClosed) {
                return;
            }
            for (AnyDownloadItem item : new ArrayList<AnyDownloadItem>(toList(mQueues[0]))) {
                item.stopDownload(true, false);
            }
            save();
            mClosed = true;
        }
        mAsync.shutdown();
    }

    public synchronized boolean isClosed() {
        return mClosed;
    }

    public void addDownloadListener(DownloadListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void showNotifications(boolean show) {
        mShowNotifications = show;
    }

    // ---- adding and handling items ----

    /**
     * Queues an item. An item the manager can't take (it is closed, or the same download is
     * queued already) is marked failed with a negative error code.
     */
    @WorkerThread
    public synchronized void addDownload(AnyDownloadItem item) {
        if (mClosed) {
            reject(item, -1, "download manager closed");
            return;
        }
        String key = item.getUniqueKey();
        for (DownloadQueue queue : new DownloadQueue[] {mQueues[0], mQueues[1]}) {
            for (AnyDownloadItem queued : queue) {
                if (key != null && key.equals(queued.getUniqueKey())) {
                    reject(item, -2, "already queued");
                    return;
                }
            }
        }
        downloadItem(item, true);
    }

    private void reject(AnyDownloadItem item, int errorCode, String message) {
        Log.w(TAG, "download rejected: " + message);
        item.downloadState = AnyDownloadItem.FAILURE;
        item.errorCode = errorCode;
        item.errorMsg = message;
    }

    @WorkerThread
    public AnyDownloadItem addDownloadURL(String url, String targetName, String category) throws URISyntaxException {
        AnyDownloadItem item = new HttpDownloadItem(this, new URI(url), targetName, category);
        addDownload(item);
        return item;
    }

    @WorkerThread
    public AnyDownloadItem addDtcpMoveDownload(String bookmark, String objectId, String url, MediaResource resource,
            String targetName, String category) {
        AnyDownloadItem item = new DtcpMoveDownloadItem(this, targetName, objectId, url,
                new DtcpMoveSession(bookmark, resource), category);
        addDownload(item);
        return item;
    }

    /** Queues the item to download; it starts as soon as the active queue has room for it. */
    @WorkerThread
    public synchronized void downloadItem(AnyDownloadItem item, boolean fireEvent) {
        item.setDownloadManager(this);
        mQueues[1].addItem(item);
        if (fireEvent) {
            fireEvent(item, 8, null);
        }
        processQueue(true);
    }

    /** Stops the item's download; it waits in the pending queue to be started again. */
    @WorkerThread
    public synchronized void stopDownload(AnyDownloadItem item) {
        item.stopDownload(false, true);
        if (item.getQueue() == mQueues[0]) {
            mQueues[1].addItem(item);
        }
        processQueue(true);
    }

    /** Stops the item's download, drops its partial data and takes it off the queues. */
    @WorkerThread
    public synchronized void cancelDownload(AnyDownloadItem item) {
        item.removeItem(false);
        removeItem(item);
        fireEvent(item, 7, null);
    }

    public synchronized void removeItem(AnyDownloadItem item) {
        DownloadQueue queue = item.getQueue();
        if (queue != null) {
            queue.removeItem(item);
            fireQueuesUpdated();
            processQueue(false);
        }
    }

    /**
     * Moves finished items on from the active queue and starts pending items while there is room.
     * An item that doesn't allow concurrent downloads waits while another of its kind downloads.
     */
    @WorkerThread
    public synchronized void processQueue(boolean fireUpdate) {
        if (mClosed || !mStarted) {
            return;
        }
        boolean changed = false;
        for (AnyDownloadItem item : new ArrayList<AnyDownloadItem>(toList(mQueues[0]))) {
            if (item.getDownloadState() == AnyDownloadItem.COMPLETED) {
                mQueues[3].addItem(item);
                changed = true;
            } else if (item.getDownloadState() == AnyDownloadItem.FAILURE) {
                mQueues[2].addItem(item);
                changed = true;
            }
        }
        for (AnyDownloadItem item : new ArrayList<AnyDownloadItem>(toList(mQueues[1]))) {
            if (mQueues[0].count() >= MAX_ACTIVE) {
                break;
            }
            if (item.getDownloadState() != AnyDownloadItem.PENDING || blocked(item)) {
                continue;
            }
            mQueues[0].addItem(item);
            startLater(item);
            changed = true;
        }
        if (changed && fireUpdate) {
            fireQueuesUpdated();
        }
    }

    /**
     * Starts the transfer of an item just made active on the manager's own thread, so that the call that queued
     * it returns first (its caller then registers the item's listener, which hears how the transfer ends). An item
     * stopped or taken off the active queue meanwhile is left as it is.
     */
    private void startLater(final AnyDownloadItem item) {
        if (!mStarting.add(item)) {
            return;
        }
        postAsync(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadManager.this) {
                    mStarting.remove(item);
                    if (!mClosed && item.getQueue() == mQueues[0] && item.getDownloadState() == AnyDownloadItem.PENDING) {
                        item.startDownload();
                    }
                }
            }
        });
    }

    private boolean blocked(AnyDownloadItem item) {
        for (AnyDownloadItem active : mQueues[0]) {
            if (item.isConcurrent(active) && !item.allowConcurrentDownloads()) {
                return true;
            }
        }
        return false;
    }

    private static List<AnyDownloadItem> toList(DownloadQueue queue) {
        List<AnyDownloadItem> items = new ArrayList<AnyDownloadItem>();
        for (AnyDownloadItem item : queue) {
            items.add(item);
        }
        return items;
    }

    // ---- finding items ----

    public synchronized ArrayList<DtcpMoveDownloadItem> findPendingItemsWithObjectId(String objectId,
            ArrayList<DtcpMoveDownloadItem> result) {
        return mQueues[1].findItemsWithObjectId(objectId, result);
    }

    public synchronized ArrayList<AnyDownloadItem> findItemsWithURL(URI url, ArrayList<AnyDownloadItem> result) {
        for (DownloadQueue queue : mQueues) {
            result = queue.findItemsWithURL(url, result);
        }
        return result;
    }

    public synchronized ArrayList<AnyDownloadItem> findItemsWithBookmark(String bookmark, ArrayList<AnyDownloadItem> result) {
        for (DownloadQueue queue : mQueues) {
            result = queue.findItemsWithBookmark(bookmark, result);
        }
        return result;
    }

    /** Drops the items of the queue whose files are gone. */
    public void syncItemsForQueue(int id) {
        mQueues[id].syncItems();
    }

    // ---- events ----

    /** Tells the listeners of an item's event; a completed or failed item leaves the active queue. */
    public synchronized void fireEvent(AnyDownloadItem item, int eventCode, Object eventData) {
        for (DownloadListener listener : mListeners) {
            listener.downloadManagerEvent(this, item, eventCode, eventData);
        }
        if (eventCode == 5 || eventCode == 6) {
            processQueue(true);
        }
    }

    /** Saves the queues and tells the listeners they changed. */
    public synchronized void fireQueuesUpdated() {
        save();
        for (DownloadListener listener : mListeners) {
            listener.downloadManagerQueuesUpdated(this);
        }
    }

    /** Whether the item may overwrite an existing file: each listener must agree. */
    public boolean confirmOverwrite(AnyDownloadItem item, File file) {
        for (DownloadListener listener : mListeners) {
            if (listener.downloadManagerConfirmOverwrite(this, item, file) == 0) {
                return false;
            }
        }
        return true;
    }

    private void save() {
        SharedPreferences.Editor editor = mApp.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        for (DownloadQueue queue : mQueues) {
            queue.save(editor, KEY_QUEUE + queue.getId() + "-");
        }
        editor.apply();
    }

    // ---- notifications ----

    /** The notification for the item's download, or null when none is shown. */
    public synchronized AnyDownloadNotification startNotification(AnyDownloadItem item, boolean supportPause) {
        if (!mShowNotifications || mNotificationListener == null) {
            return null;
        }
        NotificationManager notificationManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        return mNotificationListener.createNotification(mApp, notificationManager, item, intent, supportPause);
    }

    /** Ends the notification: it goes away if the download was cancelled, else it shows the outcome. */
    public void endNotification(AnyDownloadNotification notification, boolean cancelled) {
        if (cancelled) {
            notification.cancel();
        } else {
            notification.update();
        }
    }

    // ---- files ----

    /** The folder the files of the category go to. */
    public File getCategoryFolder(String category) {
        CategoryInfo info = category == null ? null : mCategories.get(category);
        return info != null ? new File(info.mPath) : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Whether the rest of the item's download, and the extra bytes, fit on its target's storage. */
    public boolean checkSizeAndFreeSpace(AnyDownloadItem item, long extraBytes) {
        File target = item.getTargetFile();
        File folder = target == null ? null : target.getParentFile();
        if (folder == null) {
            return false;
        }
        folder.mkdirs();
        long needed = Math.max(0, item.getContentSize() - item.getBytesDownloaded()) + extraBytes;
        return folder.getUsableSpace() >= needed;
    }

    /** Runs the work on the manager's own thread, one after the other. */
    public void postAsync(Runnable runnable) {
        mAsync.execute(runnable);
    }
}
