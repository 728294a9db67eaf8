/*
 * Each LocalRendererListener callback gets an empty body here, so a listener can extend this class
 * and override only the changes it needs, and an override need not call super. If a callback is
 * added to LocalRendererListener, it needs an empty method here too, or this class and its
 * subclasses stop compiling.
 */
package com.pv.twonky.localrenderer;

import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;

import java.util.Set;

/**
 * A {@link LocalRendererListener} that ignores every change; subclasses override the ones they need.
 */
public class LocalRendererAdapter implements LocalRendererListener {
    /**
     * An override here gets both whole states at once, which suits a listener that redraws from
     * one snapshot instead of tracking single values.
     */
    @Override
    public void onStateChanged(LocalRenderer renderer, LocalRendererState oldState, LocalRendererState newState) {
    }

    @Override
    public void onStatusChanged(LocalRenderer renderer, RendererStatus oldStatus, RendererStatus newStatus) {
    }

    /**
     * Only the new error status is passed, so an override has no old value to compare with.
     */
    @Override
    public void onErrorStateChanged(LocalRenderer renderer, RendererErrorStatus errorStatus) {
    }

    @Override
    public void onCurrentItemChanged(LocalRenderer renderer, MediaResource oldItem, MediaResource newItem) {
    }

    @Override
    public void onNextItemChanged(LocalRenderer renderer, MediaResource oldItem, MediaResource newItem) {
    }

    @Override
    public void onAvailableActionsChanged(LocalRenderer renderer, Set<RendererAction> oldActions, Set<RendererAction> newActions) {
    }

    @Override
    public void onDurationChanged(LocalRenderer renderer, long oldDurationMillis, long newDurationMillis) {
    }

    @Override
    public void onContentLengthChanged(LocalRenderer renderer, long oldContentLength, long newContentLength) {
    }

    @Override
    public void onParentalRatingChanged(LocalRenderer renderer, int oldParentalRatingCode, int newParentalRatingCode) {
    }

    @Override
    public void onVolumeChanged(LocalRenderer renderer, int oldPercent, int newPercent) {
    }

    @Override
    public void onMuteChanged(LocalRenderer renderer, boolean oldMuted, boolean newMuted) {
    }

    @Override
    public void onBrightnessChanged(LocalRenderer renderer, int oldPercent, int newPercent) {
    }

    @Override
    public void onContrastChanged(LocalRenderer renderer, int oldPercent, int newPercent) {
    }

    @Override
    public void onLoudnessChanged(LocalRenderer renderer, boolean oldLoudness, boolean newLoudness) {
    }

    @Override
    public void onBufferingChanged(LocalRenderer renderer, int oldPercent, int newPercent) {
    }

    /**
     * The arguments go old width, new width, old height, new height, not old size then new size;
     * reading them in the wrong order swaps width and height values.
     */
    @Override
    public void onSizeChanged(LocalRenderer renderer, int oldWidth, int newWidth, int oldHeight, int newHeight) {
    }
}
