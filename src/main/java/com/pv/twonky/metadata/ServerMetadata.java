package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;

/**
 * The metadata of a media server.
 */
public class ServerMetadata extends DeviceMetadata
{
    /** The server software as "name version", when it is one the library knows. */
    public static final String KNOWN_SERVER = "knownServer".intern();

    public ServerMetadata(Bookmark bookmark)
    {
        super(bookmark);
    }
}
