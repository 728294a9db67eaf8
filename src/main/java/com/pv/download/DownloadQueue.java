/*
 * Holds the ordered download items of one numbered queue and stores them in SharedPreferences
 * under a key prefix the caller supplies. load checks the stored id against the queue's own id and
 * then rebuilds each item through readDownloadItem, which picks the item class from a stored
 * download type. save writes the items back under contiguous indices, so skipped items leave no
 * gaps. Each item points back to its queue through setQueue, and addItem, addItemInFront,
 * removeItem and dequeue keep that pointer and the list in step. Most public accessors lock on the
 * shared DownloadManager, so queues sharing one manager serialize against each other.
 */
package com.pv.download;

import android.content.SharedPreferences;
import android.support.annotation.WorkerThread;

import com.pv.download.dtcpmove.DtcpMoveDownloadItem;
import com.pv.download.http.HttpDownloadItem;
import com.pv.util.Log;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Iteration hands out the live list's iterator without taking the lock, so the ArrayList's
 * fail-fast iterator throws if the queue changes while a caller walks it.
 */
public class DownloadQueue implements Iterable<AnyDownloadItem>
{
    private static final String TAG = "DownloadQueue";

    /**
     * Lock object for every synchronized block here; it also receives events and the processQueue
     * call.
     */
    private DownloadManager downloadManager;
    private List<AnyDownloadItem> items;
    /**
     * Written under KEY_ID and compared on load; clear also treats ids 0 and 3 specially.
     */
    private int id;

    /**
     * Keys are appended to the caller's prefix. Item i uses prefix + "item-" + i as its own
     * prefix: prefix "q0." gives "q0.item-2" for the third item, and the item then adds its own
     * field names, such as "downloadType".
     */
    private static final String KEY_ID = "id";
    private static final String KEY_COUNT = "items";
    private static final String KEY_ITEM = "item-";

    protected DownloadQueue(DownloadManager downloadManager, int id)
    {
        this.items = new ArrayList<>();
        this.downloadManager = downloadManager;
        this.id = id;
    }

    @WorkerThread
    protected void load(SharedPreferences prefs, String prefix)
    {
        AnyDownloadItem item;

        // A missing id reads as -1, so a prefix that was never saved fails here unless this
        // queue's id is -1. The exception is thrown before any item is added.
        int id = prefs.getInt(prefix + KEY_ID, -1);
        if (id != this.id)
        {
            throw new IllegalArgumentException("invalid queue id");
        }

        // A missing count reads as 0 and loads nothing. Items are appended to whatever the list
        // already holds, and rejected items are dropped, so the list can grow by less than count.
        int count = prefs.getInt(prefix + KEY_COUNT, 0);
        for (int i = 0; i < count; ++i)
        {
            item = readDownloadItem(prefs, prefix + KEY_ITEM + i);
            if (item != null)
            {
                this.items.add(item);
            }
        }
    }

    @WorkerThread
    private AnyDownloadItem readDownloadItem(SharedPreferences prefs, String prefix)
    {
        AnyDownloadItem item;
        // Type 2 builds a DTCP Move item. Type 1, the -1 default and any other value such as 5 all
        // build an HTTP item.
        int downloadType = prefs.getInt(prefix + "downloadType", -1);

        if (downloadType == 2)
        {
            item = new DtcpMoveDownloadItem(downloadManager, this, prefs, prefix);
        }
        else if (downloadType == 1)
        {
            item = new HttpDownloadItem(downloadManager, this, prefs, prefix);
        }
        else
        {
            // items without a stored type are read as http downloads
            item = new HttpDownloadItem(downloadManager, this, prefs, prefix);
        }

        // A completed item whose target file is gone is discarded and never reaches the list.
        // Unfinished items are kept whether or not their files exist.
        if (item.isCompleted())
        {
            if (!item.targetFileExists())
            {
                item = null;
            }
        }

        return item;
    }

    /**
     * Writes the id, then each item under a dense index, then the final count. The index advances
     * only when an item's save succeeds, so the next item reuses the slot: items A, null, B are
     * stored as item-0 = A and item-1 = B with count 2.
     */
    protected void save(SharedPreferences.Editor editor, String prefix)
    {
        editor.putInt(prefix + KEY_ID, this.id);

        int count = 0;
        int storeCount = items.size();

        for (int i = 0; i < storeCount; ++i)
        {
            if (saveDownloadItem(this.items.get(i), editor, prefix + KEY_ITEM + count))
            {
                count++;
            }
        }

        editor.putInt(prefix + KEY_COUNT, count);
    }

    private boolean saveDownloadItem(AnyDownloadItem item, SharedPreferences.Editor editor, String prefix)
    {
        boolean result;

        if (item == null)
        {
            result = false;
        }
        else
        {
            // Only local items get a type key. Any other item reads back as -1 on load and is
            // rebuilt as an HTTP item.
            if (item.isLocal())
            {
                // the download type is stored for all local downloads
                editor.putInt(prefix + "downloadType", item.getDownloadType());
            }
            // The item's own save decides whether this slot is counted.
            result = item.save(editor, prefix);
        }

        return result;
    }

    public int getId()
    {
        return id;
    }

    /**
     * An item held by another queue is first removed from that queue, so it is not left listed in
     * two queues. Its back-pointer is then set to this queue.
     */
    protected void addItem(AnyDownloadItem item)
    {
        synchronized (downloadManager)
        {
            DownloadQueue queue = item.getQueue();
            if (queue != null && queue != this)
            {
                queue.removeItem(item);
            }

            item.setQueue(this);
            this.items.add(item);
        }
    }

    /**
     * Unlike addItem, the item is removed from its current queue even when that is this queue.
     * Re-adding an item already here therefore moves it to the front instead of adding a second
     * entry.
     */
    protected void addItemInFront(AnyDownloadItem item)
    {
        synchronized (downloadManager)
        {
            DownloadQueue queue = item.getQueue();
            if (queue != null)
            {
                queue.removeItem(item);
            }

            item.setQueue(this);
            this.items.add(0, item);
        }
    }

    /**
     * Acts only when the item's back-pointer names this queue; otherwise the list is left
     * unchanged. List.remove uses equals and removes only the first match.
     */
    protected void removeItem(AnyDownloadItem item)
    {
        synchronized (downloadManager)
        {
            if (item.getQueue() == this)
            {
                this.items.remove(item);
                item.setQueue(null);
            }
            else
            {
                Log.e(TAG, "!!! error: removing unknown item from queue!");
            }
        }
    }

    /**
     * Takes the head item and clears its back-pointer. The empty check only logs, and
     * items.remove(0) then throws IndexOutOfBoundsException, so callers must check count under the
     * same lock first.
     */
    protected AnyDownloadItem dequeue()
    {
        // calling this method on an empty queue is a bug

        synchronized (downloadManager)
        {
            if (items.isEmpty())
            {
                Log.e(TAG, "!!! dequeue called but queue is empty");
            }

            AnyDownloadItem result = items.remove(0);
            result.setQueue(null);

            return result;
        }
    }

    /**
     * Linear scan that returns the first item whose unique key equals the given item's key, or
     * null. The match is by key, not identity, and this method takes no lock.
     */
    protected AnyDownloadItem getFirstItem(AnyDownloadItem item)
    {
        AnyDownloadItem result = null;
        String key = item.getUniqueKey();

        for (Iterator<AnyDownloadItem> iter = items.iterator(); iter.hasNext();)
        {
            AnyDownloadItem itItem = iter.next();
            if (itItem.getUniqueKey().equals(key))
            {
                result = itItem;
                break;
            }
        }

        return result;
    }

    /**
     * Runs the same key scan as getFirstItem, but under the manager lock, and reports only whether
     * a match exists.
     */
    public boolean hasItem(AnyDownloadItem item)
    {
        synchronized (downloadManager)
        {
            boolean result = false;
            String key = item.getUniqueKey();

            for (Iterator<AnyDownloadItem> iter = items.iterator(); iter.hasNext();)
            {
                AnyDownloadItem itItem = iter.next();
                if (itItem.getUniqueKey().equals(key))
                {
                    result = true;
                    break;
                }
            }

            return result;
        }
    }

    public int count()
    {
        synchronized (downloadManager)
        {
            return this.items.size();
        }
    }

    /**
     * Out-of-range positions, including negative ones, give null with a warning instead of an
     * exception.
     */
    public AnyDownloadItem getItemAt(int position)
    {
        synchronized (downloadManager)
        {
            AnyDownloadItem result;

            if (position >= 0 && position < items.size())
            {
                result =  this.items.get(position);
            }
            else
            {
                Log.w(TAG, "warning: invalid queue position used. returning nil");
                result = null;
            }

            return result;
        }
    }

    /**
     * Counts the items whose isLocal is true; getLocalItemAt uses this count for its bounds check.
     */
    public int localCount()
    {
        synchronized (downloadManager)
        {
            int count = 0;
            for (AnyDownloadItem item : this.items)
            {
                if (item.isLocal())
                {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * Positions outside 0 to localCount() - 1 give null with a warning.
     */
    public AnyDownloadItem getLocalItemAt(int position)
    {
        synchronized (downloadManager)
        {
            int count = 0;
            AnyDownloadItem item = null;

            if (position >= 0 && position < this.localCount())
            {
                for (AnyDownloadItem it : items)
                {
                    if (position == count)
                    {
                        item = this.items.get(count);
                    }
                    if (!it.isLocal())
                    {
                        position++;
                    }
                    count++;
                }
            }
            else
            {
                Log.w(TAG, "warning: invalid queue position used. returning nil");
            }

            return item;
        }
    }

    /**
     * Returns the number of items held before clearing. An already empty queue returns 0 without
     * firing any events. For queue 3 without file deletion, the list is emptied without per-item
     * removal or events, but fireQueuesUpdated still runs.
     */
    @WorkerThread
    protected int clear(boolean deleteCompletedFiles)
    {
        synchronized (downloadManager)
        {
            int num = this.items.size();
            if (num == 0)
            {
                return 0;
            }

            // the items of the completed queue are only removed when their files are deleted too
            if (id != 3 || deleteCompletedFiles)
            {
                // This loop walks the live list, so item.removeItem must not change this queue's
                // list, or the iterator throws. The list itself is cleared only after the loop.
                for (AnyDownloadItem item : this.items)
                {
                    item.removeItem(deleteCompletedFiles);
                    item.setQueue(null);

                    downloadManager.fireEvent(item, 7, null);
                }
            }

            this.items.clear();

            downloadManager.fireQueuesUpdated();

            // if the queue cleared, we can process the queue (maybe other downloads are waiting)
            if (this.id == 0)
            {
                downloadManager.processQueue(true);
            }

            return num;
        }
    }

    /**
     * Throws IndexOutOfBoundsException on an empty queue and takes no lock.
     */
    protected AnyDownloadItem lastItem()
    {
        return this.items.get(this.items.size() - 1);
    }

    /**
     * Asks each item whether it downloaded the given file and returns the first match or null.
     * syncCompletedItemsInFolder uses this to skip files the queue already knows.
     */
    protected AnyDownloadItem findItemWithFile(File targetFile)
    {
        AnyDownloadItem result = null;

        for (Iterator<AnyDownloadItem> iter = items.iterator(); iter.hasNext();)
        {
            AnyDownloadItem item = iter.next();
            if (item.downloadedFile(targetFile))
            {
                result = item;
                break;
            }
        }

        return result;
    }

    @Override
    public Iterator<AnyDownloadItem> iterator()
    {
        return items.iterator();
    }

    protected AnyDownloadItem getFirstItem(String uniqueKey)
    {
        AnyDownloadItem result = null;

        for (Iterator<AnyDownloadItem> iter = items.iterator(); iter.hasNext();)
        {
            AnyDownloadItem item = iter.next();
            if (item.getUniqueKey().equals(uniqueKey))
            {
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Matches are appended to the caller's list when one is given, so several queues can collect
     * into one result; a null list is replaced with a new one. Only HTTP items are checked,
     * comparing content locations with URI.equals.
     */
    public ArrayList<AnyDownloadItem> findItemsWithURL(URI url, ArrayList<AnyDownloadItem> result)
    {
        if (result == null)
        {
            result = new ArrayList<>();
        }
        synchronized (downloadManager)
        {
            for(Iterator<AnyDownloadItem> queueIter = items.iterator(); queueIter.hasNext();)
            {
                AnyDownloadItem item = queueIter.next();
                if (item != null && item instanceof HttpDownloadItem)
                {
                    URI contentURL = ((HttpDownloadItem)item).getContentLocation();
                    if (contentURL != null && contentURL.equals(url))
                    {
                        result.add(item);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Uses the same accumulation pattern. Items without a bookmark never match, and a null
     * bookmark argument matches nothing.
     */
    public ArrayList<AnyDownloadItem> findItemsWithBookmark(String bookmark, ArrayList<AnyDownloadItem> result)
    {
        if (result == null)
        {
            result = new ArrayList<>();
        }
        synchronized (downloadManager)
        {
            for(Iterator<AnyDownloadItem> queueIter = items.iterator(); queueIter.hasNext();)
            {
                AnyDownloadItem item = queueIter.next();
                if (item != null && item.getBookmark() != null)
                {
                    if (item.getBookmark().equals(bookmark))
                    {
                        result.add(item);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Uses the same pattern, restricted to DTCP Move items whose object id equals the argument.
     * The result list is typed to that class.
     */
    public ArrayList<DtcpMoveDownloadItem> findItemsWithObjectId(String objectId, ArrayList<DtcpMoveDownloadItem> result)
    {
        if (result == null)
        {
            result = new ArrayList<>();
        }
        synchronized (downloadManager)
        {
            for(Iterator<AnyDownloadItem> queueIter = items.iterator(); queueIter.hasNext();)
            {
                AnyDownloadItem item = queueIter.next();
                if (item != null && item instanceof DtcpMoveDownloadItem)
                {
                    DtcpMoveDownloadItem dtcpItem = (DtcpMoveDownloadItem) item;
                    if (dtcpItem.getObjectId() != null)
                    {
                        if (dtcpItem.getObjectId().equals(objectId))
                        {
                            result.add(dtcpItem);
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * get the position of an item in the downloads queue
     *
     * @param item AnyDownloadItem
     * @return int; position
     */
    public int indexOf(AnyDownloadItem item)
    {
        // Gives -1 when the item is absent. Matching uses equals, not the unique key.
        synchronized (downloadManager)
        {
            return items.indexOf(item);
        }
    }

    /**
     * sync the list of downloaded items with missing local files
     */
    public void syncItems()
    {
        // Removes every item whose target file is missing, whatever its state. One queue update is
        // fired, and only if something was removed.
        synchronized (downloadManager)
        {
            boolean modified = false;

            if (items != null)
            {
                // removal will modify the list
                ArrayList<AnyDownloadItem> arrayList = new ArrayList<>(items);

                for (AnyDownloadItem item : arrayList)
                {
                    // check if file exists or not
                    if (item != null && !item.targetFileExists())
                    {
                        items.remove(item);
                        modified = true;
                    }
                }
            }

            if (modified)
            {
                downloadManager.fireQueuesUpdated();
            }
        }
    }

    /**
     * Scans only the folder's direct children and skips files an item already claims. In a DTCP
     * Move folder, non-partial files become DTCP Move items. A DTCP partial file, or any file
     * outside such a folder, falls to the HTTP branch. That branch adds the file only if it is not
     * an HTTP partial file and MimeType recognizes its path as media.
     */
    public void syncCompletedItemsInFolder(File dir, boolean isDtcpMoveCategory)
    {
        // add an item for each file in the folder that the queue does not know yet
        if (dir != null && dir.exists() && dir.isDirectory())
        {
            File[] files = dir.listFiles();
            if (files != null && files.length != 0)
            {
                for (int i = 0; i < files.length; ++i)
                {
                    if (files[i].exists())
                    {
                        AnyDownloadItem item = findItemWithFile(files[i]);
                        if (item == null)
                        {
                            // new file found!
                            if (isDtcpMoveCategory && !DtcpMoveDownloadItem.isPartialDownloadFile(files[i]))
                            {
                                // addItem, not the constructor, appends the item and sets its
                                // back-pointer under the lock.
                                item = new DtcpMoveDownloadItem(downloadManager, this, files[i]);
                                this.addItem(item);
                            }
                            else if (!HttpDownloadItem.isPartialDownloadFile(files[i]))
                            {
                                // lets try to make a download item
                                MimeType type = MimeType.checkForMedia(files[i].getPath());
                                if (type != null)
                                {
                                    item = new HttpDownloadItem(downloadManager, this, files[i]);
                                    this.addItem(item);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
