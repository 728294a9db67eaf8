package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Stand-in for ExoPlayer r2.4's default track selector: the constructor and the text-track hook
 * the project overrides. The stand-in player has no tracks, so it selects none.
 */
public class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    protected TrackSelection selectTextTrack(TrackGroupArray groups, int[][] formatSupport, String preferredTextLanguage,
                                             String preferredAudioLanguage, boolean exceedRendererCapabilitiesIfNecessary) {
        return null;
    }
}
