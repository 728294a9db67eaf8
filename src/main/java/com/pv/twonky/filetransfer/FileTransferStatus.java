package com.pv.twonky.filetransfer;

/**
 * The state of a file transfer, as the native transfer queue reports it.
 */
public enum FileTransferStatus {
    UNKNOWN(-1),
    QUEUED(0),
    ACTIVE(1),
    COMPLETED(2),
    FAILED(3),
    CANCELED(4);

    private final int mState;

    FileTransferStatus(int state) {
        mState = state;
    }

    /** The status of a native transfer queue state; UNKNOWN for a state that names none. */
    public static FileTransferStatus toStatusFromTransferQueue(int state) {
        for (FileTransferStatus status : values()) {
            if (status.mState == state) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
