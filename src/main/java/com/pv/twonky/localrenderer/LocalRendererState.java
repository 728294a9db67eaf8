/*
 * Holds a local renderer's playback status, error, current and next items, transport actions, and
 * volume, picture and buffering values in package-private fields, so only code in this package can
 * set them and other callers read them through the getters. getImmutableState copies every field
 * into a new instance that has its own action set. equals and hashCode cover every field except
 * the cached hash and the read-only view. The hash is worked out once and kept, so it matches the
 * fields only while they stay as they were at that first call.
 */
package com.pv.twonky.localrenderer;

import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.ObjectUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * What a local renderer is doing: its status and error, the items it plays, its transport actions,
 * and its volume and picture settings. Only {@link LocalRenderer.MutableState} changes; the states
 * handed to listeners are immutable copies ({@link #getImmutableState}).
 */
public class LocalRendererState implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The state of a renderer that has nothing: no media, no actions, all values zero. */
    public static final LocalRendererState NullState = new LocalRendererState();

    RendererStatus status = RendererStatus.NO_MEDIA_PRESENT;
    /**
     * This flag is kept apart from mErrorStatus: hasError reads this flag, and toString prints the
     * error status only when it is true.
     */
    boolean error;
    RendererErrorStatus mErrorStatus = RendererErrorStatus.OK;
    long duration;
    long contentLength;
    int parentalRating;
    int volume;
    boolean muted;
    int contrast;
    int brightness;
    int bufferpercent;
    boolean loudness;
    int mWidth;
    int mHeight;
    MediaResource mCurrentItem;
    MediaResource mNextItem;
    /**
     * This is the only mutable action set. The read-only view below wraps it, and a copy fills its
     * own instance instead of sharing this one.
     */
    final EnumSet<RendererAction> availableActionsEnumSet = EnumSet.noneOf(RendererAction.class);
    /**
     * getAvailableActions hands out this view. Callers see later changes to the set but cannot
     * make any. Serialization keeps it wrapping the same set, because object references within one
     * stream are preserved.
     */
    final Set<RendererAction> readOnlyAvailableActions = Collections.unmodifiableSet(availableActionsEnumSet);
    /** The hash code once worked out, or 0. */
    transient int mHashCode;

    public LocalRendererState() {
    }

    /** An immutable copy of the state. */
    public static LocalRendererState getImmutableState(LocalRendererState state) {
        // The new instance starts with mHashCode at 0, so the copy works out its own hash on first
        // use.
        LocalRendererState copy = new LocalRendererState();
        copy.status = state.status;
        copy.error = state.error;
        copy.mErrorStatus = state.mErrorStatus;
        copy.duration = state.duration;
        copy.contentLength = state.contentLength;
        copy.parentalRating = state.parentalRating;
        copy.volume = state.volume;
        copy.muted = state.muted;
        copy.contrast = state.contrast;
        copy.brightness = state.brightness;
        copy.bufferpercent = state.bufferpercent;
        copy.loudness = state.loudness;
        copy.mWidth = state.mWidth;
        copy.mHeight = state.mHeight;
        // The items are copied by reference, so the copy and its source share the same
        // MediaResource objects.
        copy.mCurrentItem = state.mCurrentItem;
        copy.mNextItem = state.mNextItem;
        // The source's actions are added into the copy's own empty set. Sharing the source's set
        // would let later action changes reach the copy.
        copy.availableActionsEnumSet.addAll(state.getAvailableActions());
        return copy;
    }

    public RendererStatus getStatus() {
        return status;
    }

    public RendererErrorStatus getErrorStatus() {
        return mErrorStatus;
    }

    public boolean hasError() {
        return error;
    }

    public long getDuration() {
        return duration;
    }

    public long getContentLength() {
        return contentLength;
    }

    public int getParentalRating() {
        return parentalRating;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isMuted() {
        return muted;
    }

    public int getContrast() {
        return contrast;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getBufferPercent() {
        return bufferpercent;
    }

    public boolean isLoud() {
        return loudness;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public MediaResource getCurrentItem() {
        return mCurrentItem;
    }

    public MediaResource getNextItem() {
        return mNextItem;
    }

    public Set<RendererAction> getAvailableActions() {
        return readOnlyAvailableActions;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalRendererState)) {
            return false;
        }
        LocalRendererState s = (LocalRendererState) other;
        // Enums are compared by identity, items through ObjectUtils.equal, and actions by
        // EnumSet.equals, which checks only membership. The cached hash and the read-only view are
        // left out.
        return status == s.status && error == s.error && mErrorStatus == s.mErrorStatus && duration == s.duration
                && contentLength == s.contentLength && parentalRating == s.parentalRating && volume == s.volume
                && muted == s.muted && contrast == s.contrast && brightness == s.brightness
                && bufferpercent == s.bufferpercent && loudness == s.loudness && mWidth == s.mWidth
                && mHeight == s.mHeight && ObjectUtils.equal(mCurrentItem, s.mCurrentItem)
                && ObjectUtils.equal(mNextItem, s.mNextItem)
                && availableActionsEnumSet.equals(s.availableActionsEnumSet);
    }

    @Override
    public int hashCode() {
        // A zero means the hash is not worked out yet. A state whose hash really comes to 0 is
        // recomputed on every call.
        if (mHashCode == 0) {
            int h = status == null ? 0 : status.hashCode();
            h = h * 31 + (error ? 1 : 0);
            h = h * 31 + (mErrorStatus == null ? 0 : mErrorStatus.hashCode());
            // The high 32 bits of the long are folded into the low ones. A duration of 5000 has no
            // high bits, so 5000 is added.
            h = h * 31 + (int) (duration ^ (duration >>> 32));
            h = h * 31 + (int) (contentLength ^ (contentLength >>> 32));
            h = h * 31 + parentalRating;
            h = h * 31 + volume;
            h = h * 31 + (muted ? 1 : 0);
            h = h * 31 + contrast;
            h = h * 31 + brightness;
            h = h * 31 + bufferpercent;
            h = h * 31 + (loudness ? 1 : 0);
            h = h * 31 + mWidth;
            h = h * 31 + mHeight;
            h = h * 31 + (mCurrentItem == null ? 0 : mCurrentItem.hashCode());
            h = h * 31 + (mNextItem == null ? 0 : mNextItem.hashCode());
            h = h * 31 + availableActionsEnumSet.hashCode();
            mHashCode = h;
        }
        return mHashCode;
    }

    @Override
    public String toString() {
        // Only the status, the error status (when the flag is set), the current item, the volume
        // and the actions are printed, so two unequal states can print the same.
        return "LocalRendererState{" + status + (error ? ", error " + mErrorStatus : "") + ", item " + mCurrentItem
                + ", volume " + volume + ", actions " + availableActionsEnumSet + "}";
    }
}
