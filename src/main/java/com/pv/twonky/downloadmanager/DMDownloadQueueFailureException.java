package com.pv.twonky.downloadmanager;

/**
 * The download manager did not take a download into its queue.
 */
public class DMDownloadQueueFailureException extends DMException {
    private static final long serialVersionUID = 1L;

    public DMDownloadQueueFailureException(String message) {
        super(message);
    }
}
