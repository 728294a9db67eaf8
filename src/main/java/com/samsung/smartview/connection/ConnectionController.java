package com.samsung.smartview.connection;

import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.remotecontrol.IRemoteChannelListener;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

/**
 * 
 * Controller class to which we need to execute any Connection related operations on the TV.
 * It delegates to a {@link BaseConnection} chosen by the TV model year.
 * 
 */
public class ConnectionController implements IConnectionController {

    private static final String CLASS_NAME = ConnectionController.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(ConnectionController.class.getName());

    /**
     * Null until initialize returns true. Every delegating method except connectToTV dereferences
     * it without a check.
     */
    private BaseConnection mConnection;
    private TVINFO mTVInfo = null;
    private IConnectionResponse mConnectionResponse = null;
    private boolean mAutoConnect = false;
    private String mPinCode = "";
    private PairingInfo mPairingInfo = null;
    /**
     * Only forwarded to MultiScreenController; the connections built here never read it.
     */
    protected int mConnectionTimeout;

    /**
     * Nothing is usable until initialize has returned true.
     */
    public ConnectionController() {
    }

    /**
     * Initialize the controller with the required parameters.
     * 
     * @param mTVInfo
     *            the m TV info
     * @param mAutoConnect
     *            the m auto connect
     * @param mPairingInfo
     *            the m pairing info
     * @param mConnectionResponse
     *            the m connection response
     */
    public boolean initialize(final TVINFO mTVInfo, final boolean mAutoConnect, final PairingInfo mPairingInfo,
            final IConnectionResponse mConnectionResponse) {
        logger.entering(CLASS_NAME, "initialize");

        boolean returnValue = false;

        // A missing required argument returns false and leaves every field as it was.
        if (mTVInfo == null || mConnectionResponse == null) {
            logger.warning("Required params null, no initialization");
            logger.exiting(CLASS_NAME, "initialize");
            return returnValue;
        }

        // if auto connect enabled for 14 and 15 TV, pairing info should not be null
        if (mAutoConnect && mTVInfo.m_nModelYear >= 4 && mTVInfo.m_nModelYear < 7 && mPairingInfo == null) {
            // Rejects the call only for years 4 to 6 with auto connect on. Other years and manual
            // connect accept null pairing info.
            logger.warning("autoConnect case for 14 or 15 TV, required params null, initialization aborted");
            logger.exiting(CLASS_NAME, "initialize");
            return returnValue;
        } else {
            // Fields are set first because the getters passed to the constructors below read them.
            this.setTVInfo(mTVInfo);
            this.mAutoConnect = mAutoConnect;
            this.setConnectionResponse(mConnectionResponse);
            this.mPairingInfo = mPairingInfo;

            // set TVInfo on SmartViewShare
            SmartViewShare.getInstance().setTvInfo(this.getTVInfo());
            // assigning the BaseConnection object based on the TV model year
            if (mTVInfo.m_nModelYear < 4) {
                // Years below 4 use AppCore, 4 to 6 use pin pairing with the stored pairing info,
                // and 7 and above use MSF. Any value below 4, negative included, lands here. Each
                // successful call replaces mConnection with a new instance.
                mConnection = new ConnectionControllerAppCore(getTVInfo(), isAutoConnect(), getConnectionResponse());
            } else if (mTVInfo.m_nModelYear < 7) {
                mConnection = new ConnectionControllerPinPairing(getTVInfo(), isAutoConnect(), getConnectionResponse(),
                        getPairingInfo());
            } else {
                mConnection = new ConnectionControllerMSF(getTVInfo(), isAutoConnect(), getConnectionResponse());
            }
            // refers to initialization successful.
            returnValue = true;
        }

        logger.exiting(CLASS_NAME, "initialize");
        return returnValue;
    }

    /**
     * Connect to tv.
     */
    @Override
    public void connectToTV() {
        logger.entering(CLASS_NAME, "connectToTV");
        // mTVInfo and mConnectionResponse are only set by a successful initialize
        if (mTVInfo == null || mConnectionResponse == null) {
            logger.warning("connectToTV aborted. mTVInfo or mConnectionResponse is null");
        } else {
            // execute connect to TV based on TV model year
            mConnection.connectToTV();
        }
        logger.exiting(CLASS_NAME, "connectToTV");
    }

    @Override
    public void cancelConnectionProcess() {
        // Delegates without a null check, so initialize must have succeeded first; the same holds
        // for the methods below.
        mConnection.cancelConnectionProcess();
    }

    @Override
    public void cancelPinCodeInput() {
        mConnection.cancelPinCodeInput();

    }

    @Override
    public void cancelConnectionTimeout() {
        mConnection.cancelConnectionTimeout();
    }

    /**
     * Sets the pin code.
     * 
     * @param mPinCode
     *            the new pin code
     */
    @Override
    public void setPinCode(final String mPinCode) {
        // Stored locally and also forwarded to the active connection.
        this.mPinCode = mPinCode;
        mConnection.setPinCode(mPinCode);
    }

    /**
     * Sets the remote channel listener.
     * 
     * @param remoteChannelListener
     *            the new remote channel listener
     */
    @Override
    public void setRemoteChannelListener(final IRemoteChannelListener remoteChannelListener) {
        mConnection.setRemoteChannelListener(remoteChannelListener);
    }

    @Override
    public void disconnect() {
        mConnection.disconnect();
    }

    @Override
    public void setToken(String secToken) {
        mConnection.setToken(secToken);
    }

    // Getter and setter methods
    /**
     * Sets the TV info.
     * 
     * @param mTVInfo
     *            the new TV info
     */
    private void setTVInfo(final TVINFO mTVInfo) {
        this.mTVInfo = mTVInfo;
    }

    /**
     * Sets the auto connect.
     * 
     * @param mAutoConnect
     *            the new auto connect
     */
    public void setAutoConnect(final boolean mAutoConnect) {
        this.mAutoConnect = mAutoConnect;
        // only the pin pairing connection is updated
        if (null != mConnection && mConnection instanceof ConnectionControllerPinPairing) {
            mConnection.setAutoConnect(mAutoConnect);
        }
    }

    /**
     * Sets the connection response.
     * 
     * @param mConnectionResponse
     *            the new connection response
     */
    private void setConnectionResponse(final IConnectionResponse mConnectionResponse) {
        this.mConnectionResponse = mConnectionResponse;
    }

    /**
     * Gets the pairing info.
     * 
     * @return the pairing info
     */
    public PairingInfo getPairingInfo() {
        return mPairingInfo;
    }

    /**
     * Sets the pairing info.
     * 
     * @param mPairingInfo
     *            the new pairing info
     */
    public void setPairingInfo(final PairingInfo mPairingInfo) {
        this.mPairingInfo = mPairingInfo;

        // pass the pairing info on to an existing pin pairing connection
        if (null != mConnection && mConnection instanceof ConnectionControllerPinPairing) {
            ((ConnectionControllerPinPairing) mConnection).mPairingInfo = this.mPairingInfo;
        }
    }

    /**
     * Gets the tV info.
     * 
     * @return the tV info
     */
    public TVINFO getTVInfo() {
        return mTVInfo;
    }

    /**
     * Checks if is auto connect.
     * 
     * @return true, if is auto connect
     */
    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    /**
     * Gets the connection response.
     * 
     * @return the connection response
     */
    private IConnectionResponse getConnectionResponse() {
        return mConnectionResponse;
    }

    /**
     * Returns the SmartHub agreement of an MSF connected TV, "false" otherwise.
     * 
     * @return SmartHubAgreement
     */
    public String getSmartHubAgreement() {
        // A string, not a boolean. Any connection other than MSF, or a call before initialize,
        // gives "false" without contacting the TV.
        String returnValue = "false";
        if (null != mConnection && mConnection instanceof ConnectionControllerMSF) {
            returnValue =  MultiScreenController.getInstance().getSmartHubAgreement();
        }
        return returnValue;
    }
    /**
     * this API is provided to check EDEN is enabled or not
     * 
     * @return EDEN is enabled or not
     */
    public boolean isTVEdenEnabled() {
        // False before initialize and for connections other than MSF; only the MSF path asks
        // MultiScreenController.
        boolean returnValue = false;
        if (null != mConnection && mConnection instanceof ConnectionControllerMSF) {
            returnValue =  MultiScreenController.getInstance().isTVEdenEnabled();
        }
        return returnValue;
    }
    
    /**
     * Sets the connection timeout for MSF scenario.
     * 
     * @param connectionTimeout
     *            as int value
     */
    public void setConnectionTimeout(int connectionTimeout) {
        // Goes straight to the MultiScreenController singleton, so it takes effect whether or not
        // initialize has run and whatever connection type is active.
        logger.info("setConnectionTimeout connectionTimeout: "+connectionTimeout);
        mConnectionTimeout = connectionTimeout;
        MultiScreenController.getInstance().setConnectionTimeout(mConnectionTimeout);
    }
}
