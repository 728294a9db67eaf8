/*
 * Wraps a failing MediaControlResult in a checked exception; the message is the result's text,
 * "null" for a null result, and getResult hands the object back.
 */
package com.pv.twonky.mediacontrol.util;

import com.pv.twonky.mediacontrol.MediaControlResult;

/**
 * A MediaControl call that ended with an error result.
 */
public class MediaControlException extends Exception {
    private static final long serialVersionUID = 1L;

    private final MediaControlResult mResult;

    public MediaControlException(MediaControlResult result) {
        super(String.valueOf(result));
        mResult = result;
    }

    public MediaControlResult getResult() {
        return mResult;
    }
}
