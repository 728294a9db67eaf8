/*
 * Turns a download manager from a background service into one shared helper that queues media
 * downloads, from server bookmarks or plain URLs, and passes per-item progress events to caller
 * listeners. getInstance builds the single instance under a lock and runs init, which starts the
 * service, detects DTCP support and caches the active, pending, failed and completed queues; the
 * instance is then registered as the resource selector for DTCP content. The download methods work
 * out a URL, MIME type and file name, hand the item to the manager and store the caller's listener
 * in a static map keyed by item. The inner event listener reads that map and drops entries once an
 * item is ready or cancelled. Until init succeeds, most methods throw, do nothing or return empty
 * or null results.
 */
package com.pv.twonky.downloadmanager;

import android.app.Application;
import android.content.Intent;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pv.download.AnyDownloadItem;
import com.pv.download.DownloadListener;
import com.pv.download.DownloadManager;
import com.pv.download.DownloadNotificationListener;
import com.pv.download.DownloadQueue;
import com.pv.download.dtcpmove.DtcpMoveDownloadItem;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.utils.PlatformUtils;
import com.pv.util.FileUtils;
import com.pv.util.Log;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves callers through DMHelper and, as DMResourceSelectionListener, answers the native control
 * point with the URL to use for a pending DTCP move item.
 */
public class DMHelperImpl implements DMHelper,
                                     DMResourceSelectionListener {
				     
  /**
   * Built from the interface name, so every log line from this class is tagged with DMHelper's
   * simple name.
   */
  private static final String TAG = DMHelper.class.getSimpleName();

  public static enum SearchType {
    UNIQUE_KEY, URL
  }

  /**
   * getStatus picks a value by comparing an item's queue reference with the four cached queues;
   * UNKNOWN covers an item whose queue is none of them.
   */
  public static enum ItemStatus {
    DOWNLOADING, PENDING, FAILED, COMPLETED, UNKNOWN
  }

  /**
   * Matched as a substring of the lowercased MIME type, so a type with parameters appended after
   * the DTCP type still takes the DTCP path.
   */
  private static final String DTCP_MIME_TYPE = "application/x-dtcp1";
  /**
   * Appended to the configured secure folder path to form the folder for the secure download
   * category.
   */
  private static final String SECURE_DOWNLOAD_FOLDER = "/dlna";
  private static final String CATEGORY_SECURE_DOWNLOAD_FOLDER = "secureDownloadFolder";

  /**
   * Kept when still open, so a repeated init reuses it instead of starting the service again.
   */
  private DownloadManager mDownloadManager;
  /**
   * These four queue fields are assigned only when init gets a manager; before that they are null.
   */
  private DownloadQueue mDownloadQueue;
  private DownloadQueue mPendingQueue;
  private DownloadQueue mFailedQueue;
  private DownloadQueue mCompletedQueue;

  private Application mApp;
  /**
   * Guard checked by nearly every public method; it is set true only at the end of a successful
   * init or when an open manager is reused.
   */
  private boolean mIsInitialized;
  /**
   * Set by probing for the DTCP wrapper class during init; downloadMediaItem refuses DTCP content
   * while it is false.
   */
  private boolean mDTCPSupported;

  /**
   * Created lazily by getInstance and cleared by shutdown once the service stops.
   */
  private static DMHelperImpl sInstance;
  private static Object mInstanceLock = new Object();

  // Captures events from queues in DM and keeps a list of listeners to notify
  private static interface DownloadQueuesListener {
    public void onDownloadCountChange();
  }

  /**
   * Static, so it outlives the instance; addQueuesListener and removeQueuesListener keep it free
   * of nulls and duplicates, and every entry is called on each queue update.
   */
  private static final List<DownloadQueuesListener> mQueueListeners = new ArrayList<DownloadQueuesListener>();
  // Captures events regarding progress from items in DM and calls methods in
  // the corresponding listener
  private static final Map<AnyDownloadItem, DMItemProgressListener> mProgressListeners = new HashMap<AnyDownloadItem, DMItemProgressListener>();

  /**
   * Passes no notification listener, so init turns notifications off on the manager.
   */
  @WorkerThread
  public static DMHelper getInstance(Object context) {
    return getInstance(context, null);
  }

  /**
   * Only the first call creates and initializes the instance; later calls return the same instance
   * and ignore both arguments, and init is not run again here.
   */
  @WorkerThread
  public static DMHelper getInstance(Object context, DownloadNotificationListener notificationListener) {
    synchronized (mInstanceLock) {
      if (sInstance == null) {
          sInstance = new DMHelperImpl();
          sInstance.init(context, notificationListener);
          // Registered after init so DTCP resource lookups reach an instance whose queues are
          // already set up.
          tm_dms_cp_j.setDMResourceSelectionListener(sInstance);
      }
      return sInstance;
    }
  }

  /**
   * With no preferred resource, the URL and MIME type come from the bookmark's first resource and
   * no object id is read.
   */
  @Override
  @WorkerThread
  public String downloadMediaItem(Bookmark bookmark, String itemKey, DMItemProgressListener listener) throws DMException {
    return downloadMediaItem(bookmark, null, itemKey, listener);
  }

  @Override
  @WorkerThread
  public String downloadMediaItem(Bookmark bookmark, MediaResource resource, String itemKey, DMItemProgressListener listener) throws DMException {
    // Note that the itemKey argument doubles as the requested file name.
    Log.d(TAG, "DownloadMediaItem : bookmark: " + bookmark + " filename: " + itemKey + " preferredItem=" + resource);
    // The server context has to be moved to the bookmark before any metadata can be extracted; it
    // is closed on the failure path as well.
    ServerContext sContext = MediaControl.createServerContext();
    if (bookmark == null || sContext == null || !sContext.goBookmark(bookmark)) {
      if (sContext != null) {
        sContext.close();
      }
      throw new DMDownloadQueueFailureException("Bookmark or server context is null, error downloading");
    }

    String url;
    String objectId = null;
    String mimetype;

    // A preferred resource supplies its own URL and MIME type; only in this branch is the object
    // id read, so DTCP items queued without a resource get a null object id.
    if (resource != null) {
      url = resource.getUrl();
      mimetype = resource.getMimeType();
      objectId = sContext.extractMetadata(MediaObjectMetadata.OBJECT_ID, 0);
    } else {
      url = sContext.extractMetadata(MediaResource.RESOURCE_URI, 0);
      mimetype = sContext.extractMetadata(MediaResource.RESOURCE_MIME_TYPE, 0);
    }

    // The key is kept as the file name only if it already carries an extension; for example
    // "song.mp3" is kept, while "song" is rebuilt from the title and an extension.
    String filename = itemKey;
    if (filename == null || TextUtils.isEmpty(MimeTypeMap.getFileExtensionFromUrl(filename))) {
      String title = sContext.extractMetadata(MediaObjectMetadata.TITLE, 0);
      String fileExtension = sContext.extractMetadata(MediaItemMetadata.EXTENSION, 0);
      filename = generateName(filename, title, url, mimetype, fileExtension);
    }

    // Every metadata value has been read by now, so the context is closed before the item is
    // queued.
    sContext.close();
    AnyDownloadItem item;
    // Content with a DTCP MIME type goes through the DTCP move path with the bookmark string; any
    // other type is queued as a plain URL download.
    if (mimetype != null && mimetype.toLowerCase().contains(DTCP_MIME_TYPE)) {
      if (!mDTCPSupported) {
        throw new DMDownloadNotSupportedException("Cannot download, DTCP Move/Copy NOT Supported!");
      }
      item = downloadDtcpItem(bookmark.toString(), objectId, url, resource, filename);
    } else {
      item = downloadItem(url, filename);
    }
    Log.d(TAG, "Tag to dl: " + item);

    // A negative error code means the manager rejected the item even though it returned one.
    if (item == null || item.getErrorCode() < 0) {
      throw new DMDownloadQueueFailureException("Download queued failure");
    }

    if (listener != null) {
      setItemProgressListener(item, listener);
    }

    // This key is what cancelDownload, pauseDownload, resumeDownload and getItemByUniqueKey search
    // for.
    return item.getUniqueKey();
  }

  /**
   * The extension is taken, in order, from fileExtension, from the URL, and then from the MIME
   * subtype after the last slash; for example, with no extension anywhere else and mimetype
   * "video/mp4" it becomes "mp4", while "video/" yields nothing. A file name without an extension
   * is replaced by the title, so a null name with title "Clip" gives "Clip.mp4".
   */
  public String generateName(String filename, String title, String url, String mimetype, String fileExtension) {
    if (com.pv.util.TextUtils.isEmpty(fileExtension)) {
      fileExtension = FileUtils.getFileExtensionFromUrl(url);
      if (com.pv.util.TextUtils.isEmpty(fileExtension) && !com.pv.util.TextUtils.isEmpty(mimetype)) {
        int index = mimetype.lastIndexOf('/');
        if (index >= 0 && index != mimetype.length() - 1) {
          fileExtension = mimetype.substring(index + 1);
        }
      }
    }

    // downloadMediaItem only calls this when the key lacks an extension, so a name that keeps its
    // own extension here would get a second one appended.
    if (filename == null || TextUtils.isEmpty(MimeTypeMap.getFileExtensionFromUrl(filename)))
      filename = title;

    String name = filename;
    if (fileExtension != null)
      name += "." + fileExtension;

    return name;
  }

  @Override
  @WorkerThread
  public String downloadURL(String url, String filename, DMItemProgressListener listener) throws DMException {
    Log.d(TAG, "DownloadURL : url: " + url + " filename: " + filename);
    if (url == null) {
      throw new DMDownloadQueueFailureException("Download queue failed, url is null");
    }
    AnyDownloadItem item = downloadItem(url, filename);
    Log.d(TAG, "Tag to dl: " + item);

    if (listener != null) {
      setItemProgressListener(item, listener);
    }

    return item.getUniqueKey();
  }

  @Override
  @WorkerThread
  public String downloadItem(AnyDownloadItem anyItem, DMItemProgressListener listener) throws DMException {
    if (!mIsInitialized) {
      throw new DMException("Cannot continue, session not initialized");
    }
    AnyDownloadItem downloadItem = anyItem;
    downloadItem.setDownloadManager(mDownloadManager);
    mDownloadManager.addDownload(downloadItem);
    if (downloadItem.getErrorCode() < 0) {
      throw new DMDownloadQueueFailureException("Download queued failure");
    }

    if (listener != null) {
      setItemProgressListener(downloadItem, listener);
    }

    return downloadItem.getUniqueKey();
  }

  @Override
  @WorkerThread
  public void cancelDownload(String itemKey) {
    if (mIsInitialized) {
      AnyDownloadItem item = getItemByUniqueKey(itemKey);
      if (item != null) {
        mDownloadManager.cancelDownload(item);
      }
    }
  }

  @WorkerThread
  private void init(Object context) {
    init(context, null);
  }

  /**
   * Finds the Application from the host context, starts the download service, probes for DTCP
   * support, builds the optional secure folder category, then gets the manager and caches its
   * queues; a failure at any point leaves mIsInitialized false.
   */
  @WorkerThread
  private void init(Object context, DownloadNotificationListener notificationListener) {
    mApp = (Application) PlatformUtils.instance().hostContext(context);

    mIsInitialized = false;
    if (mDownloadManager == null || mDownloadManager.isClosed()) {
      mDownloadManager = null;
      Intent serviceIntent = new Intent(mApp, DMService.class);
      // A null result means the service could not be started, so the helper stays uninitialized.
      if (mApp.startService(serviceIntent) != null) {

        try {
          // DTCP support depends only on whether this class can be loaded; any exception marks it
          // unsupported.
          Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper");
          mDTCPSupported = true;
          Log.d(TAG, "DTCP Move/Copy Supported");
        } catch (Exception e) {
          mDTCPSupported = false;
          Log.d(TAG, "DTCP Move/Copy NOT Supported!!");
        }

        ArrayList<Map.Entry<String, DownloadManager.CategoryInfo>> secureDownloadFolderCategory = null;
        // The secure category is added only when DTCP is supported and the option is non-empty;
        // for example a path "/storage/x" registers the folder "/storage/x/dlna".
        if (mDTCPSupported) {
          String secureFolderPath = MediaControl.getOption(LocalServerOption.SECURE_FOLDER_PATH.toString());
          if (secureFolderPath != null && secureFolderPath.length() > 0) {
              secureDownloadFolderCategory = new ArrayList<Map.Entry<String, DownloadManager.CategoryInfo>>(1);
              secureDownloadFolderCategory.add(new DownloadManager.CategoryInfoEntry(CATEGORY_SECURE_DOWNLOAD_FOLDER, new DownloadManager.CategoryInfo(secureFolderPath + SECURE_DOWNLOAD_FOLDER, true)));
          }
        }
        mDownloadManager = DMService.getDownloadManagerInstance(mApp, notificationListener, secureDownloadFolderCategory);

        if (mDownloadManager == null) {
          mIsInitialized = false;
        } else {
          // Queue ids: 0 active, 1 pending, 2 failed, 3 completed
          DownloadQueue pendingQueue = mDownloadManager.getQueue(1);
          // Pending items left over from earlier sessions are deleted before the manager starts;
          // walking from the last index down keeps the remaining indices valid while items go.
          for (int n = pendingQueue.count() - 1; n >= 0; n--)
            pendingQueue.getItemAt(n).delete();
          // The manager is started before the event listener and notification setting are applied,
          // and the queue fields are cached after that.
          mDownloadManager.start();
          mDownloadManager.addDownloadListener(new DownloadListenerImpl());
          mDownloadManager.showNotifications(notificationListener != null);
          mDownloadQueue = mDownloadManager.getQueue(0);
          mPendingQueue = mDownloadManager.getQueue(1);
          mFailedQueue = mDownloadManager.getQueue(2);
          mCompletedQueue = mDownloadManager.getQueue(3);
          mIsInitialized = true;
        }
      }
    } else {
      mIsInitialized = true;
    }
  }

  /**
   * Returns true only when the listener was actually added; null or an already present listener
   * gives false.
   */
  private boolean addQueuesListener(DownloadQueuesListener listener) {
    if (listener != null && !mQueueListeners.contains(listener)) {
      return mQueueListeners.add(listener);
    }
    return false;
  }

  private void clearQueuesListeners() {
    mQueueListeners.clear();
  }

  private boolean removeQueuesListener(DownloadQueuesListener listener) {
    if (listener != null && mQueueListeners.contains(listener)) {
      return mQueueListeners.remove(listener);
    }
    return false;
  }

  /**
   * Both a parse failure and a NullPointerException from the manager are rethrown as DMException,
   * with the original kept as the cause.
   */
  @WorkerThread
  protected AnyDownloadItem downloadItem(String url, String outputTargetName) throws DMException {
    if (!mIsInitialized) {
      throw new DMException("Cannot continue, session not initialized");
    }

    AnyDownloadItem item = null;
    try {
      item = mDownloadManager.addDownloadURL(url, outputTargetName, null);
    } catch (URISyntaxException e) {
      throw new DMException("URISyntaxException occurred, URI cannot be parsed", e);
    } catch (NullPointerException npe) {
      throw new DMException("NullPointerException occurred, URI cannot be parsed", npe);
    }

    return item;
  }

  @WorkerThread
  protected AnyDownloadItem downloadDtcpItem(String bookmark, String objectId, String url, MediaResource item, String outputTargetName)
      throws DMException {
    // Unlike downloadItem, this does not check the returned item's error code; downloadMediaItem
    // does that.
    if (!mIsInitialized)
      throw new DMException("Error while trying to download dtcp item, session not initialized");
    return mDownloadManager.addDtcpMoveDownload(bookmark, objectId, url, item, outputTargetName, null);
  }

  @Override
  public AnyDownloadItem getItemByUniqueKey(String uniqueKey) {
    // Queues are searched in the order active, pending, completed, failed, and the first item
    // whose key matches wins.
    if (uniqueKey == null || !mIsInitialized) return null;
    AnyDownloadItem item = getItemByKeyFromQueue(uniqueKey, mDownloadQueue);
    if (item == null) {
      item = getItemByKeyFromQueue(uniqueKey, mPendingQueue);
      if (item == null) {
        item = getItemByKeyFromQueue(uniqueKey, mCompletedQueue);
        if (item == null) item = getItemByKeyFromQueue(uniqueKey, mFailedQueue);
      }
    }
    return item;
  }

  /**
   * Looks only at pending DTCP items for the object id and returns the first found;
   * onSelectResource relies on it.
   */
  private DtcpMoveDownloadItem getItemByObjectId(String objectId) {
    if (objectId == null) return null;
    ArrayList<DtcpMoveDownloadItem> list = new ArrayList<DtcpMoveDownloadItem>();
    mDownloadManager.findPendingItemsWithObjectId(objectId, list);
    if (list.size() > 0)
      return list.get(0);
    return null;
  }

  private AnyDownloadItem getItemByURL(String url) {
    // A URL that does not parse as a URI gives null, not an exception.
    if (url == null || !mIsInitialized) return null;
    ArrayList<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();
    try {
      mDownloadManager.findItemsWithURL(new URI(url), list);
    } catch (URISyntaxException e) {
      return null;
    }
    if (list.size() > 0) return list.get(0);
    return null;
  }

  private AnyDownloadItem getItemByBookmark(String bookmark) {
    if (!mIsInitialized) return null;
    ArrayList<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();
    mDownloadManager.findItemsWithBookmark(bookmark, list);
    if (list.size() > 0) return list.get(0);
    return null;
  }

  /**
   * Linear scan comparing unique keys with equals; the caller has already rejected a null key.
   */
  private AnyDownloadItem getItemByKeyFromQueue(String key, DownloadQueue queue) {
    for (AnyDownloadItem tag : queue) {
      if (tag.getUniqueKey().equals(key)) {
        return tag;
      }
    }
    return null;
  }

  /**
   * put replaces any listener already stored for the item and returns the one it replaced.
   */
  private DMItemProgressListener setItemProgressListener(AnyDownloadItem downloadItem, DMItemProgressListener listener) {
    return mProgressListeners.put(downloadItem, listener);
  }

  private DMItemProgressListener getListener(AnyDownloadItem key) {
    return mProgressListeners.get(key);
  }

  private int getItemCount() {
    return mDownloadQueue.count() + mPendingQueue.count() + mFailedQueue.count() + mCompletedQueue.count();
  }

  /**
   * Treats the four queues as one list in the order active, pending, failed, completed. Example
   * with counts 2, 3, 1, 4 and index 6: 6−2=4, 4−3=1, 1−1=0, so completed item 0 is returned.
   * Valid indices run from 0 to getItemCount()−1.
   */
  private AnyDownloadItem getItemByPosition(int index) {
    int listSize = mDownloadQueue.count();
    if (index < listSize)
      return mDownloadQueue.getItemAt(index);
    else {
      index -= listSize;
      listSize = mPendingQueue.count();
      if (index < listSize)
        return mPendingQueue.getItemAt(index);
      else {
        index -= listSize;
        listSize = mFailedQueue.count();
        if (index < listSize)
          return mFailedQueue.getItemAt(index);
        else
          return mCompletedQueue.getItemAt(index - listSize);
      }
    }
  }

  public ItemStatus getStatus(AnyDownloadItem item) {
    // Matched by reference against the cached queues, so an item whose queue is none of them, for
    // example null, stays UNKNOWN.
    DownloadQueue queue = item.getQueue();
    ItemStatus status = ItemStatus.UNKNOWN;
    if (queue == mDownloadQueue) {
      status = ItemStatus.DOWNLOADING;
    } else if (queue == mPendingQueue) {
      status = ItemStatus.PENDING;
    } else if (queue == mFailedQueue) {
      status = ItemStatus.FAILED;
    } else if (queue == mCompletedQueue) {
      status = ItemStatus.COMPLETED;
    }
    return status;
  }

  private void syncItems() {
    if (!mIsInitialized) return;
    // 3 is the completed queue
    mDownloadManager.syncItemsForQueue(3);
  }

  /**
   * UNKNOWN falls to the default case and counts as 0.
   */
  private int getItemCount(ItemStatus status) {
    int count = 0;
    switch (status) {
      case COMPLETED:
        count = mCompletedQueue.count();
        break;
      case DOWNLOADING:
        count = mDownloadQueue.count();
        break;
      case FAILED:
        count = mFailedQueue.count();
        break;
      case PENDING:
        count = mPendingQueue.count();
        break;
      default:
    }
    return count;
  }

  /*
   * Items in the active download queue
   */
  @Override
  public List<AnyDownloadItem> getActiveDownloads() {
    // Copies under the manager's lock so the caller gets its own list; before a manager exists it
    // returns an empty list.
    List<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();
    if (mDownloadManager == null) {
      return list;
    }
    synchronized (mDownloadManager) {
      addItemsFromQueue(list, mDownloadQueue, false);
    }
    return list;
  }

  @Override
  public List<AnyDownloadItem> getPendingDownloads() {
    List<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();
    if (mDownloadManager == null) {
      return list;
    }
    synchronized (mDownloadManager) {
      addItemsFromQueue(list, mPendingQueue, false);
    }
    return list;
  }

  /*
   * Paused items from the pending and active queues
   */
  @Override
  public List<AnyDownloadItem> getPausedDownloads() {
    // Pending items come before active ones; unlike the other list getters this one does not lock
    // on the manager.
    List<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();
    for (AnyDownloadItem item : mPendingQueue) {
      if (item != null && item.isPaused()) {
        list.add(item);
      }
    }
    for (AnyDownloadItem item : mDownloadQueue) {
      if (item != null && item.isPaused()) {
        list.add(item);
      }
    }
    return list;
  }

  /**
   * With local false every non-null item is copied; with local true only items reporting isLocal
   * are kept. Each call here passes false.
   */
  private void addItemsFromQueue(List<AnyDownloadItem> list, DownloadQueue queue, boolean local) {
    for (AnyDownloadItem item : queue) {
      if (item != null && (!local || item.isLocal())) {
        list.add(item);
      }
    }

  }

  @Override
  public List<AnyDownloadItem> getFailedDownloads() {
    List<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();
    if (mDownloadManager == null) {
      return list;
    }
    synchronized (mDownloadManager) {
      addItemsFromQueue(list, mFailedQueue, false);
    }
    return list;
  }

  @Override
  @WorkerThread
  public void pauseDownload(String itemKey) {
    if (mIsInitialized) {
      AnyDownloadItem item = getItemByUniqueKey(itemKey);
      // Pauses only items that allow it and are not already paused, so repeated calls do nothing.
      if (item != null && item.canPause() && !item.isPaused()) {
        item.pause();
      }
    }
  }

  @Override
  @WorkerThread
  public void resumeDownload(String itemKey) {
    if (mIsInitialized) {
      AnyDownloadItem item = getItemByUniqueKey(itemKey);
      if (item != null) {
        // Calls start(true) whatever the item's current state.
        item.start(true);
      }
    }
  }

  @Override
  public String onSelectResource(String objectId) {
    // Returns the URL of the pending DTCP item for this object id, or null when there is none.
    DtcpMoveDownloadItem item = getItemByObjectId(objectId);
    if (item != null) {
      return item.getUrl();
    }
    return null;
  }

  @Override
  public List<AnyDownloadItem> getCompletedDownloads() {
    List<AnyDownloadItem> list = new ArrayList<AnyDownloadItem>();
    if (mDownloadManager == null) {
      return list;
    }
    synchronized (mDownloadManager) {
      addItemsFromQueue(list, mCompletedQueue, false);
    }
    return list;
  }

  @Override
  public boolean shutdown() {
    Intent intent = new Intent(mApp, DMService.class);
    // Only after the service reports it stopped are the singleton and the init flag cleared, so
    // the next getInstance builds and initializes a new instance.
    boolean ret = mApp.stopService(intent);
    if (ret) {
      sInstance = null;
      synchronized (mInstanceLock) {
        mIsInitialized = false;
      }
    }
    return ret;
  }

  /**
   * Forwards manager events to the per-item listeners and queue-count changes to the queue
   * listeners; the event meanings used here are the ones its log messages state.
   */
  private class DownloadListenerImpl implements DownloadListener {

    @Override
    public void downloadManagerEvent(DownloadManager manager, AnyDownloadItem item, int eventCode, Object eventData) {
      if (item == null) {
        Log.w(TAG + ":DownloadListener", "downloadManagerEvent, event: " + eventCode + ", item is null: ");
        return;
      }
      Log.v(TAG + ":DownloadListener", "downloadManagerEvent, event: " + eventCode
                                       + ", name: " + item.getName() + ", targetName: " + item.getTargetName()
                                       + ", contentSize: " + item.getContentSize() + ", progress: " + item.getProgress());

      // Ready and cancelled are the two events that remove the listener from the map; every other
      // event leaves it in place for later callbacks.
      if (eventCode == 5) {
        Log.d(TAG, "Item ready");
        DMItemProgressListener l = mProgressListeners.remove(item);
        if (l != null) {
          l.onCompleted(item.getUniqueKey(), item.getTargetName());
        }
        // When a local media server is present, it is asked for a bookmark of the finished file's
        // absolute path.
        LocalServer ex = MediaControl.getMediaServer();
        if (ex != null) {
            ex.getLocalFileBookmark(item.getTargetFile().getAbsolutePath());
        }
      } else if (eventCode == 2) {
        Log.d(TAG, "Item progress changed");
        DMItemProgressListener l = mProgressListeners.get(item);
        if (l != null) {
          l.onProgressChange(item.getUniqueKey(), item.getProgress());
        }
      } else if (eventCode == 1) {
        Log.d(TAG, "Item progress start");
        DMItemProgressListener l = mProgressListeners.get(item);
        if (l != null) {
          l.onStart(item.getUniqueKey());
        }
      } else if (eventCode == 8) {
        // Pending events are only logged; no listener is called.
        Log.d(TAG, "Item progress pending");
      } else if (eventCode == 6) {
        Log.d(TAG, "Item progress error");
        DMItemProgressListener l = mProgressListeners.get(item);
        if (l != null) {
          // onError receives the event code, not an error code read from the item.
          l.onError(item.getUniqueKey(), eventCode);
        }
      } else if (eventCode == 3) {
        Log.d(TAG, "Item progress paused");
        DMItemProgressListener l = mProgressListeners.get(item);
        if (l != null) {
          l.onPause(item.getUniqueKey());
        }
      } else if (eventCode == 4) {
        Log.d(TAG, "Item progress stopped");
        DMItemProgressListener l = mProgressListeners.get(item);
        if (l != null) {
          l.onStop(item.getUniqueKey());
        }
      } else if (eventCode == 7) {
        Log.d(TAG, "Item download is cancelled/removed");
        DMItemProgressListener l = mProgressListeners.remove(item);
        if (l != null) {
          l.onCancel(item.getUniqueKey());
        }
      }
    }

    @Override
    public void downloadManagerQueuesUpdated(DownloadManager manager) {
      // The counts are logged in the order pending, active, completed, failed.
      Log.v(TAG + ":DownloadListener", "downloadManagerQueuesUpdated, queueInfo: ["
                                       + mPendingQueue.count() + "," + mDownloadQueue.count() + "," + mCompletedQueue.count() + "," + mFailedQueue.count() + "]");
      Log.d(TAG, "Queues updated");
      // Every registered queue listener is told the counts changed; the counts themselves are not
      // passed on.
      for (DownloadQueuesListener listener : mQueueListeners) {
        listener.onDownloadCountChange();
      }
    }

    @Override
    public int downloadManagerConfirmOverwrite(DownloadManager manager, AnyDownloadItem item, File file) {
      Log.i(TAG + ":DownloadListener", "downloadManagerConfirmOverwrite");
      // Gives the same answer, 1, for every item and file, without asking the user.
      return 1;
    }
  }

}
