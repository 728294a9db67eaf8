package com.pv.twonky.mediacontrol;

/**
 * Implementation of {@link MediaControlStatusListener} that simply declares simple no-op implementations
 * for all of the methods in {@link MediaControlStatusListener}.  This avoids having to declare all methods
 * when only one or more are used.
 *
 * @see MediaControlStatusListener
 */
public abstract class MediaControlStatusAdapter
    implements MediaControlStatusListener
{
    /**
     * Abstract only to force subclassing; any callback not overridden, onCriticalError included,
     * is silently ignored.
     */
    @Override
    public void onRunStateChanged( MediaControl.RunState state )
    {
    }

    @Override
    public void onNetworkConfigurationChanged()
    {
    }

    @Override
    public void onCriticalError( String message )
    {
    }

    @Override
    public void onRestartPending( String reason )
    {
    }

}
