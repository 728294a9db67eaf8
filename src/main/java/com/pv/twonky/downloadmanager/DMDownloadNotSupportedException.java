package com.pv.twonky.downloadmanager;

/**
 * The content can't be downloaded by this installation (e.g. a DTCP resource without DTCP support).
 */
public class DMDownloadNotSupportedException extends DMException {
    private static final long serialVersionUID = 1L;

    public DMDownloadNotSupportedException(String message) {
        super(message);
    }
}
