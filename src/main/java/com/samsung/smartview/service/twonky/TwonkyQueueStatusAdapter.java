/*
 * Relays queue events from the Twonky queue to the local render listeners held by the given
 * TwonkyRenderStatusAdapter. Each of the three callbacks reads that adapter's listener collection,
 * skips it when null, and calls the matching no-argument method on every listener in iteration
 * order; the renderer context and queue indices are not passed on. Entry and exit of each callback
 * are logged at FINER through the class logger, so they only appear when that level is enabled.
 */
package com.samsung.smartview.service.twonky;

import com.pv.twonky.mediacontrol.QueueStatusAdapter;
import com.pv.twonky.mediacontrol.RendererContext;

import java.util.logging.Logger;

public class TwonkyQueueStatusAdapter extends QueueStatusAdapter {

    private final static String CLASS_NAME = TwonkyQueueStatusAdapter.class.getName();
    private final static Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Source of the listener collection; it is read through the getter on each callback rather
     * than cached here, so changes made through the adapter apply to the next event.
     */
    private final TwonkyRenderStatusAdapter renderStatusAdapter;

    public TwonkyQueueStatusAdapter(TwonkyRenderStatusAdapter renderStatusAdapter) {
        this.renderStatusAdapter = renderStatusAdapter;
    }

    @Override
    public void onQueueThirdPartyStop(RendererContext rendererContext, int currentIndex, int numRemaining) {
        logger.entering(CLASS_NAME, "onQueueThirdPartyStop");

        // The getter is called twice per event; a null result means there are no listeners and
        // nothing is sent.
        if (renderStatusAdapter.getLocalRenderListeners() != null) {
            for (TwonkyRenderStatusAdapter.LocalRenderListener localRenderListener : renderStatusAdapter.getLocalRenderListeners()) {
                localRenderListener.onQueueThirdPartyStop();
            }
        }

        logger.exiting(CLASS_NAME, "onQueueThirdPartyStop");
    }

    @Override
    public void onQueueItemNotSupported(RendererContext rendererContext, int currentIndex, int remainingIndex) {
        logger.entering(CLASS_NAME, "onQueueItemNotSupported");

        // Same null guard as above; a listener that throws stops delivery to the listeners after
        // it.
        if (renderStatusAdapter.getLocalRenderListeners() != null) {
            for (TwonkyRenderStatusAdapter.LocalRenderListener localRenderListener : renderStatusAdapter.getLocalRenderListeners()) {
                localRenderListener.onQueueItemNotSupported();
            }
        }

        logger.exiting(CLASS_NAME, "onQueueItemNotSupported");
    }

    @Override
    public void onQueueItemPlaybackFailed(RendererContext rendererContext, int currentIndex, int remainingIndex) {
        logger.entering(CLASS_NAME, "onQueueItemPlaybackFailed");

        if (renderStatusAdapter.getLocalRenderListeners() != null) {
            for (TwonkyRenderStatusAdapter.LocalRenderListener localRenderListener : renderStatusAdapter.getLocalRenderListeners()) {
                localRenderListener.onQueueItemPlaybackFailed();
            }
        }

        logger.exiting(CLASS_NAME, "onQueueItemPlaybackFailed");
    }
}
