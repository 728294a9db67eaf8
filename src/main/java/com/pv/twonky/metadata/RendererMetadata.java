package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;

/**
 * The metadata of a media renderer.
 */
public class RendererMetadata extends DeviceMetadata
{
    public RendererMetadata(Bookmark bookmark)
    {
        super(bookmark);
    }
}
