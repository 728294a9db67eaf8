package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

/**
 * MediaType offers type differentiation for Audio, Video and Image media types.
 */
public enum MediaType
{
    /** Audio Media Class */
    AUDIO(1, "Audio", "object.item.audioItem"),
    /** Video Media Class */
    VIDEO(4, "Video", "object.item.videoItem"),
    /** Image Media Class */
    IMAGE(2, "Image", "object.item.imageItem"),
    /**
     * Playlist Media Class.
     */
    PLAYLIST(255, "Playlist", "object.container.playlistContainer"),
    /** Representation for Unknown Media Class */
    UNKNOWN(8, "Unknown", "");

    /**
     * Holds the value returned by getCode; codes do not follow declaration order, e.g. VIDEO is 4
     * and IMAGE is 2.
     */
    private final int mPlaylistType;
    private final String mPvType;
    private final String mUpnpClass;

    /**
     * Returns the MediaType for a given UPnP class
     *
     * Example fromUpnpClass("object.container.playlistContainer") = MediaType.PLAYLIST
     *
     * @see #toUpnpClass
     *
     * @param upnpClass the UPnP class
     * @return the MediaType, UNKNOWN if none matches
     *
     */
    public static MediaType fromUpnpClass(final String upnpClass)
    {
        // null or empty input returns UNKNOWN without scanning.
        if (!TextUtils.isEmpty(upnpClass))
        {
            MediaType[] vals = MediaType.values();

            for (MediaType val : vals)
            {
                // Prefix match where the first constant in declaration order wins:
                // "object.item.audioItem.musicTrack" gives AUDIO, so reordering constants can
                // change results.
                if (upnpClass.startsWith(val.mUpnpClass))
                {
                    return val;
                }
            }
        }

        return UNKNOWN;
    }

    /**
     * Returns the MediaType object for the given string representation
     *
     * Example fromString("Playlist") = MediaType.PLAYLIST
     *
     * @param string the string to convert
     * @return the MediaType object
     *
     * @see #toString
     */
    public static MediaType fromString(final String string)
    {
        if (!TextUtils.isEmpty(string))
        {
            MediaType[] vals = MediaType.values();

            for (MediaType val : vals)
            {
                // Exact, case-sensitive match on the display string: "audio" gives UNKNOWN.
                if (string.equals(val.mPvType))
                {
                    return val;
                }
            }
        }

        return UNKNOWN;
    }

    /**
     * Helper enum constructor.
     */
    private MediaType(final int code, final String pvType, final String upnpClass)
    {
        mPlaylistType = code;
        mPvType = pvType;
        mUpnpClass = upnpClass;
    }

    /**
     * Returns the code for the given MediaType object
     *
     * Example MediaType.IMAGE.getCode() = 2
     *
     * @return code of the media type
     */
    public int getCode()
    {
        return mPlaylistType;
    }

    /**
     * Returns the UPNP string representation of a given MediaType object
     *
     * Example MediaType.PLAYLIST.toUpnpClass() = "object.container.playlistContainer"
     *
     * @see #fromUpnpClass
     *
     * @return the UPNP type
     */
    public String toUpnpClass()
    {
        return mUpnpClass;
    }

    @Override
    public String toString()
    {
        return mPvType;
    }
}
