package com.pv.twonky.downloadmanager;

/**
 * A download could not be queued or handled.
 */
public class DMException extends Exception {
    private static final long serialVersionUID = 1L;

    public DMException(String message) {
        super(message);
    }

    public DMException(String message, Throwable cause) {
        super(message, cause);
    }
}
