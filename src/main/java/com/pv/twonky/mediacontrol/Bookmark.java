package com.pv.twonky.mediacontrol;

/**
 * Names a device or an object on a device, in the native layer's text form "device" or
 * "device,objectId". Equal texts are equal bookmarks.
 */
public final class Bookmark {

    private static final char SEPARATOR = ',';

    private final String mBookmark;

    private Bookmark(String bookmark) {
        mBookmark = bookmark;
    }

    /**
     * The bookmark of the given text.
     *
     * @throws IllegalArgumentException if the text is null or empty
     */
    public static Bookmark toBookmark(String bookmark) {
        if (bookmark == null || bookmark.length() == 0) {
            throw new IllegalArgumentException("not a bookmark: " + bookmark);
        }
        return new Bookmark(bookmark);
    }

    /** The bookmark of the given text, or null if the text is null or empty. */
    public static Bookmark toBookmarkOrNull(String bookmark) {
        return bookmark == null || bookmark.length() == 0 ? null : new Bookmark(bookmark);
    }

    /** The bookmark of the device this bookmark is on (itself for a device bookmark). */
    public Bookmark getDeviceBookmark() {
        int separator = mBookmark.indexOf(SEPARATOR);
        return separator < 0 ? this : new Bookmark(mBookmark.substring(0, separator));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Bookmark && mBookmark.equals(((Bookmark) other).mBookmark);
    }

    @Override
    public int hashCode() {
        return mBookmark.hashCode();
    }

    /** The native text form. */
    @Override
    public String toString() {
        return mBookmark;
    }
}
