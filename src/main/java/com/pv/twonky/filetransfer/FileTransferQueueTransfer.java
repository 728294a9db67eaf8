package com.pv.twonky.filetransfer;

import com.pv.nmc.tm_nmc_file_transfer_queue_cp_j;
import com.pv.twonky.mediacontrol.MediaControlResult;

/**
 * A transfer of the native file transfer queue, known by its id there.
 */
class FileTransferQueueTransfer implements FileTransfer {

    final int mId;

    FileTransferQueueTransfer(int id) {
        mId = id;
    }

    @Override
    public void cancel() {
        MediaControlResult.check(tm_nmc_file_transfer_queue_cp_j.tm_nmc_file_transfer_queue_cancel_jni(mId));
    }

    @Override
    public void close() {
        FileTransferQueueImpl.remove(this);
    }

    @Override
    public String toString() {
        return "FileTransfer_" + mId;
    }
}
