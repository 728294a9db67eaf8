package com.pv.twonky.filetransfer;

/**
 * The direction of a file transfer.
 */
public enum FileTransferType {
    UPLOAD,
    DOWNLOAD
}
