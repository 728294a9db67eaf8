package com.pv.twonky.mediacontrol;

/**
 * Told of MediaControl's run state and of events that concern the whole library.
 *
 * @see MediaControl#addStateListener
 */
public interface MediaControlStatusListener {
    void onRunStateChanged(MediaControl.RunState runState);

    void onNetworkConfigurationChanged();

    void onCriticalError(String errorMessage);

    void onRestartPending(String destinationIp);
}
