package com.pv.twonky.filetransfer;

/**
 * One upload or download in the file transfer queue.
 */
public interface FileTransfer {
    /** Stops the transfer. */
    void cancel();

    /** Lets go of the transfer; it is no longer reported. */
    void close();
}
