package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.util.TextUtils;

/**
 * The metadata of a media item (a song, video or picture).
 */
public class MediaItemMetadata extends MediaObjectMetadata
{
    /** The URI of the item a renderer is playing. */
    public static final String TRACK_URI = "TrackURI".intern();
    /** The item's file name extension. */
    public static final String EXTENSION = "Extension".intern();
    /** The item's play length, "H:MM:SS". */
    public static final String DURATION = "Duration".intern();

    public MediaItemMetadata(Bookmark bookmark)
    {
        super(bookmark);
    }

    /** The item's play length in milliseconds, or 0 if not known. */
    public long getDuration()
    {
        String duration = getDurationStr();
        if (TextUtils.isEmpty(duration))
        {
            return 0;
        }
        try
        {
            return TextUtils.parseDuration(duration);
        }
        catch (IllegalArgumentException e)
        {
            return 0;
        }
    }

    /** The item's play length as given, or null. */
    public String getDurationStr()
    {
        return get(DURATION);
    }
}
