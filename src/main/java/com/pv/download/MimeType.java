package com.pv.download;

/**
 * The media content type of a file, known from its name.
 */
public final class MimeType {

    private final String mType;

    private MimeType(String type) {
        mType = type;
    }

    /** The media type of the file or URL, or null if it isn't a media file. */
    public static MimeType checkForMedia(String path) {
        String type = AnyDownloadItem.checkForMedia(path);
        return type == null ? null : new MimeType(type);
    }

    @Override
    public String toString() {
        return mType;
    }
}
