package com.pv.twonky.mediacontrol;

/**
 * An asynchronous MediaControl call still under way.
 */
public interface AsyncOperation {
    /** Cancels the call; its listener is then told {@link MediaControlResult#CANCELED}. */
    boolean cancel();

    /** Sets how long the call may take from now on before it fails with {@link MediaControlResult#TIMEOUT}. */
    boolean setTimeout(long timeoutMillis);
}
