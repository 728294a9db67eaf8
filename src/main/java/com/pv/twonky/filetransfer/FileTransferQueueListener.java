package com.pv.twonky.filetransfer;

import com.pv.twonky.mediacontrol.MediaControlResult;

/**
 * Told of the progress of the transfers in the file transfer queue.
 */
public interface FileTransferQueueListener {
    /**
     * @param transfer the transfer, or null if it isn't one handed out by the queue
     * @param bytesTransferred the bytes moved so far
     */
    void onFileTransferQueueEvent(FileTransfer transfer, FileTransferStatus status, MediaControlResult result,
            long bytesTransferred);
}
