package com.pv.twonky.filetransfer;

/**
 * Access to the file transfer queue.
 */
public final class FileTransfers {

    private static final FileTransferQueue sQueue = new FileTransferQueueImpl();

    /** Stands for a transfer that has been closed: cancelling or closing it does nothing. */
    private static final FileTransfer sClosed = new FileTransfer() {
        @Override
        public void cancel() {
        }

        @Override
        public void close() {
        }

        @Override
        public String toString() {
            return "FileTransfer[CLOSED]";
        }
    };

    private FileTransfers() {
    }

    public static FileTransferQueue getFileTransferQueue() {
        return sQueue;
    }

    public static FileTransfer getClosedFileTransfer() {
        return sClosed;
    }
}
