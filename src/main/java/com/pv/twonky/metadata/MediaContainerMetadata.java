package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;

/**
 * The metadata of a container (a folder, album or playlist).
 */
public class MediaContainerMetadata extends MediaObjectMetadata
{
    public MediaContainerMetadata(Bookmark bookmark)
    {
        super(bookmark);
    }
}
