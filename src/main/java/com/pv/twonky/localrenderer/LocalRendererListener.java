/*
 * One callback is declared for each part of a local renderer's state that can change, and each
 * passes the renderer first. Most pass the old value before the new one. The whole-state callback
 * passes two LocalRendererState objects, which compare and hash by all of their fields.
 */
package com.pv.twonky.localrenderer;

import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;

import java.util.Set;

/**
 * Told of the changes of a local renderer's state: first the whole change
 * ({@link #onStateChanged}), then each value that changed.
 */
public interface LocalRendererListener {
    void onStateChanged(LocalRenderer renderer, LocalRendererState oldState, LocalRendererState newState);

    void onStatusChanged(LocalRenderer renderer, RendererStatus oldStatus, RendererStatus newStatus);

    /**
     * This callback breaks the old-then-new pattern: it carries only the error status now in
     * effect.
     */
    void onErrorStateChanged(LocalRenderer renderer, RendererErrorStatus errorStatus);

    void onCurrentItemChanged(LocalRenderer renderer, MediaResource oldItem, MediaResource newItem);

    void onNextItemChanged(LocalRenderer renderer, MediaResource oldItem, MediaResource newItem);

    void onAvailableActionsChanged(LocalRenderer renderer, Set<RendererAction> oldActions, Set<RendererAction> newActions);

    void onDurationChanged(LocalRenderer renderer, long oldDurationMillis, long newDurationMillis);

    void onContentLengthChanged(LocalRenderer renderer, long oldContentLength, long newContentLength);

    void onParentalRatingChanged(LocalRenderer renderer, int oldParentalRatingCode, int newParentalRatingCode);

    /**
     * The volume, brightness, contrast and buffering callbacks pass percents as ints, in the same
     * form the state's getters return.
     */
    void onVolumeChanged(LocalRenderer renderer, int oldPercent, int newPercent);

    void onMuteChanged(LocalRenderer renderer, boolean oldMuted, boolean newMuted);

    void onBrightnessChanged(LocalRenderer renderer, int oldPercent, int newPercent);

    void onContrastChanged(LocalRenderer renderer, int oldPercent, int newPercent);

    void onLoudnessChanged(LocalRenderer renderer, boolean oldLoudness, boolean newLoudness);

    void onBufferingChanged(LocalRenderer renderer, int oldPercent, int newPercent);

    /**
     * The values are paired per dimension, widths before heights, so an implementation must not
     * read them as two width-height pairs.
     */
    void onSizeChanged(LocalRenderer renderer, int oldWidth, int newWidth, int oldHeight, int newHeight);
}
