package com.pv.twonky.localrenderer;

import com.pv.twonky.metadata.MediaResource;

import java.util.List;

/**
 * Asked which of an item's resources a local renderer plays.
 */
public interface PremiumResourceSelectionListener {
    /** @return the resource to play, or null to let the renderer choose */
    MediaResource onSelectResource(List<MediaResource> resources);
}
