package com.samsung.smartview.connection;

import android.os.Handler;

import com.samsung.smartview.remotecontrol.IRemoteChannelListener;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

/**
 * 
 * BaseConnection base class for the TVConnection
 * 
 */
public class BaseConnection implements IConnectionController {
    
    /**
     * Milliseconds, because it is passed to Handler.postDelayed: 5 * 1000 gives a 5 second wait.
     */
    protected static final int AUTO_PAIRING_TIME_OUT = 5 * 1000; // TimeOut is 5 seconds
    protected boolean mAutoConnect;
    protected String mPinCode;
    protected TVINFO mTVInfo;
    /**
     * Bound to the Looper of the thread that constructs the connection. Constructing on a thread
     * without a Looper throws a RuntimeException.
     */
    protected final Handler mHandler = new Handler();
    protected boolean isPinPairingUserCancel = false;
    protected boolean isPinPairingTimeOut = false;
    protected IConnectionResponse mConnectionResponse;

    /**
     * Value written into mPinCode when the user cancels PIN entry.
     */
    private static final String USER_CANCEL_PIN_PAIRING_CODE = "0000";

    /**
     * Instantiates a new base connection.
     * 
     * @param tvInfo
     *            the TVINFO
     * @param autoConnect
     *            the auto connect
     * @param connectionResponse
     *            the connection response
     */
    public BaseConnection(final TVINFO tvInfo, final boolean autoConnect, final IConnectionResponse connectionResponse) {

        mTVInfo = tvInfo;
        mAutoConnect = autoConnect;
        mConnectionResponse = connectionResponse;

    }

    /**
     * Connect to tv.
     */
    @Override
    public void connectToTV() {
    }

    /**
     * Cancel connection.
     */
    @Override
    public void cancelConnectionProcess() {
    }

    /**
     * Cancel pin code input.
     */
    @Override
    public void cancelPinCodeInput() {
        // Overwrites any PIN already set. Nothing in this class resets the cancel flag afterwards,
        // so it stays true for the life of the object.
        mPinCode = USER_CANCEL_PIN_PAIRING_CODE;
        isPinPairingUserCancel = true;
    }

    /**
     * Cancel connection timeout.
     */
    @Override
    public void cancelConnectionTimeout() {
        // Only raises the flag; no posted callback is removed here.
        isPinPairingTimeOut = true;
    }

    /**
     * Set pin code for pin pairing scenario.
     * 
     * @param pinCode
     *            the String pin code
     */
    @Override
    public void setPinCode(final String pinCode) {
        mPinCode = pinCode;
    }

    /**
     * Sets the remote channel listener.
     * 
     * @param remoteChannelListener
     *            the new remote channel listener
     */
    @Override
    public void setRemoteChannelListener(final IRemoteChannelListener remoteChannelListener) {
    }

    @Override
    public void disconnect() {
    }

    /**
     * Sets the auto connect.
     * 
     * @param autoConnect
     *            the new auto connect
     */
    public void setAutoConnect(final boolean autoConnect) {
        this.mAutoConnect = autoConnect;
    }

    @Override
    public void setToken(String secToken) {
    }
}
