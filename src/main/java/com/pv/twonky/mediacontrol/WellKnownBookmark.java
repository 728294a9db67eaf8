package com.pv.twonky.mediacontrol;

/**
 * The well-known places on a media server that it can map to its own bookmarks
 * ({@link ServerContext#getKnownBookmarkMapping}), named as the native layer names them.
 */
public enum WellKnownBookmark {
}
