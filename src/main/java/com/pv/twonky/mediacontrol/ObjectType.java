/*
 * Converts between display names, UPnP class strings and enum constants for renderers, servers,
 * items and containers. fromUpnpClass returns the first constant, in declaration order, whose
 * class string is a prefix of the input. fromString needs an exact match on the display name. Both
 * return UNKNOWN for empty or unmatched input.
 */
package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

public enum ObjectType
{
    // More specific UPnP classes come before their prefixes so that fromUpnpClass matches them first.
    RENDERER("Renderer", "renderer"),
    SERVER("Server", "server"),
    AUDIOBOOK("AudioBook", "object.item.audioItem.audioBook"),
    AUDIO("Audio", "object.item.audioItem"),
    IMAGE("Image", "object.item.imageItem"),
    VIDEO("Video", "object.item.videoItem"),
    ITEM("Item", "object.item"),
    MUSIC_ALBUM("Music Album", "object.container.album.musicAlbum"),
    PHOTO_ALBUM("Photo Album", "object.container.album.photoAlbum"),
    MUSIC_ARTIST("Music Artist Directory", "object.container.person.musicArtist"),
    GENRE("Genre Directory", "object.container.genre"),
    FOLDER("Folder", "object.container.storageFolder"),
    PLAYLIST("PlaylistDirectory", "object.container.playlistContainer"),
    AUDIOBOOK_DIRECTORY("AudioBook Directory", "object.container.audiobookContainer"),
    /**
     * This constant catches any container not matched above. For example,
     * "object.container.person" does not start with the musicArtist string, so it ends here.
     */
    DIRECTORY("Directory", "object.container"),
    UNKNOWN("Unknown", "unknown");

    private final String mPvType;
    private final String mUpnpClass;

    public static ObjectType fromUpnpClass(final String upnpClass)
    {
        if (!TextUtils.isEmpty(upnpClass))
        {
            ObjectType[] vals = ObjectType.values();

            for (ObjectType val : vals)
            {
                // For example, "object.item.audioItem.musicTrack" fails AUDIOBOOK's longer prefix
                // and then matches AUDIO.
                if (upnpClass.startsWith(val.mUpnpClass))
                {
                    return val;
                }
            }
        }

        return UNKNOWN;
    }

    public static ObjectType fromString(final String string)
    {
        if (!TextUtils.isEmpty(string))
        {
            ObjectType[] vals = ObjectType.values();

            for (ObjectType val : vals)
            {
                // The comparison is case-sensitive and includes spaces, so "folder" gives UNKNOWN
                // while "Music Album" matches.
                if (string.equals(val.mPvType))
                {
                    return val;
                }
            }
        }

        return UNKNOWN;
    }

    private  ObjectType(final String pvType, final String upnpClass)
    {
        mPvType = pvType;
        mUpnpClass = upnpClass;
    }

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
