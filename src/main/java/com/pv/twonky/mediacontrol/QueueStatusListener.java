package com.pv.twonky.mediacontrol;

/**
 * Told when playing a {@link RendererContext}'s queue goes wrong. Each call gives the queue index of
 * the item concerned and the number of items left after it.
 */
public interface QueueStatusListener {
    /** Something other than this queue took over the renderer. */
    void onQueueThirdPartyStop(RendererContext context, int currentIndex, int numRemaining);

    /** The renderer can't play the item. */
    void onQueueItemNotSupported(RendererContext context, int currentIndex, int numRemaining);

    /** The renderer failed while playing the item. */
    void onQueueItemPlaybackFailed(RendererContext context, int currentIndex, int numRemaining);
}
