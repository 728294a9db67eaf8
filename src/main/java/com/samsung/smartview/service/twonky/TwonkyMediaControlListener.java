/*
 * Logs every MediaControl status callback through java.util.logging and does nothing else:
 * run-state changes, network configuration changes and restart notices go out at INFO, critical
 * errors at SEVERE.
 */
package com.samsung.smartview.service.twonky;

import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlStatusListener;

import java.util.logging.Logger;

public class TwonkyMediaControlListener implements MediaControlStatusListener {

    /**
     * The fully qualified class name also serves as the logger name.
     */
    private final static String CLASS_NAME = TwonkyMediaControlListener.class.getName();
    private final static Logger logger = Logger.getLogger(CLASS_NAME);

    @Override
    public void onRunStateChanged(MediaControl.RunState runState) {
        logger.info("onRunStateChanged: " + runState);
    }

    @Override
    public void onNetworkConfigurationChanged() {
        logger.info("onNetworkConfigurationChanged");
    }

    @Override
    public void onCriticalError(String errorstring) {
        logger.severe("onCriticalError: " + errorstring);
    }

    @Override
    public void onRestartPending(String reason) {
        logger.info("onRestartPending: " + reason);
    }
}
