package com.pv.twonky.downloadmanager;

/**
 * Told of the progress of one download, known by its unique key.
 */
public interface DMItemProgressListener {
    void onStart(String key);

    /** @param progress the part downloaded, in percent */
    void onProgressChange(String key, int progress);

    /** @param targetName the name of the file downloaded */
    void onCompleted(String key, String targetName);

    void onError(String key, int errorCode);

    void onPause(String key);

    void onStop(String key);

    void onCancel(String key);
}
