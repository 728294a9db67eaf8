package com.pv.twonky.mediacontrol;

/**
 * A {@link QueueStatusListener} that ignores every event; subclasses override the ones they need.
 */
public class QueueStatusAdapter implements QueueStatusListener {
    @Override
    public void onQueueThirdPartyStop(RendererContext context, int currentIndex, int numRemaining) {
    }

    @Override
    public void onQueueItemNotSupported(RendererContext context, int currentIndex, int numRemaining) {
    }

    @Override
    public void onQueueItemPlaybackFailed(RendererContext context, int currentIndex, int numRemaining) {
    }
}
