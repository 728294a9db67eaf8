package com.pv.twonky.filetransfer;

import com.pv.twonky.mediacontrol.Bookmark;

/**
 * The queue of uploads to and downloads from media servers, worked off one at a time.
 */
public interface FileTransferQueue {
    /**
     * Queues a transfer.
     *
     * @return the transfer, or null if it could not be queued
     */
    FileTransfer add(FileTransferType transferType, String filename, Bookmark bookmark, String title,
            String protocolInfo, String metadata, boolean chunked);

    /** Moves the transfer at one queue position to another. */
    boolean move(int srcIndex, int destIndex);

    int getCount();

    /** The transfers in the queue, in order, or null if the queue can't be read. */
    FileTransfer[] list();

    void cancelAll();

    void closeAll();

    void addFileTransferQueueListener(FileTransferQueueListener listener);

    void removeFileTransferQueueListener(FileTransferQueueListener listener);

    void removeAllFileTransferQueueListeners();
}
