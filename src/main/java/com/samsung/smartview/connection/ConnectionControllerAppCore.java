/*
 * Connects to older TVs through the shared AppCore manager and turns its numeric events into
 * ConnectionEvents for the caller. connectToTV subscribes the listener before it asks the manager
 * to connect, so events from that attempt reach the listener. When auto connect is set, it also
 * starts a five-second timer that reports a timeout unless a success event cancels it first.
 * disconnect closes the AppCore connection.
 */
package com.samsung.smartview.connection;

import com.samsung.smartview.AppCoreEventListener;
import com.samsung.smartview.AppCoreEventProvider;
import com.samsung.smartview.AppCoreManager;
import com.samsung.smartview.SmartViewShare;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.util.logging.Logger;

/**
 * 
 * ConnectionControllerAppCore class for TVs with model year below 4.
 * 
 */
public class ConnectionControllerAppCore extends BaseConnection {

    private static final String CLASS_NAME = ConnectionControllerAppCore.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(ConnectionControllerAppCore.class.getName());

    /**
     * Maps each listed AppCore key to one onComplete call, and keys whose event is not listed
     * produce no callback.
     */
    private AppCoreEventListener mAppCoreEventListener = new AppCoreEventListener() {
        @Override
        public void onEvent(final int key, final Object objectValue) {
            logger.entering("AppCoreEventListener", "onEvent " + key + " object " + objectValue);
            TvRemoconEventListener.RCEventID event = TvRemoconEventListener.RCEventID.getMSG(key);

            switch (event) {
            case MSG_AUTHENTICATE:
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_AUTHENTICATE);
                break;
            case MSG_TV_DISCONNECT:
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_TV_DISCONNECT);
                break;
            case MSG_TV_CONNECT_FAIL:

                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_TV_CONNECT_FAIL);
                break;
            case MSG_AUTH_FULL:
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_AUTH_FULL);
                break;
            case MSG_AUTH_FAIL:
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_AUTH_FAIL);
                break;
            case MSG_AUTH_DENY:
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_AUTH_DENY);
                break;
            case MSG_TV_CONNECT_SUCCESS:
                // Cancels the pending auto-connect timeout so that a successful connection is not
                // followed by a timeout report.
                mHandler.removeCallbacks(runnable);
                mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_TV_CONNECT_SUCCESS);
                // The interactive device connection starts only after the TV connection has
                // succeeded and the caller has been told.
                mAppCoreManager.connectInteractiveDevice();
            default:
                break;
            }

            logger.exiting("AppCoreEventListener", "onEvent");
        }
    };

    /**
     * connectToTV posts this only when auto connect is on. It fires after AUTO_PAIRING_TIME_OUT
     * (5000 ms) unless MSG_TV_CONNECT_SUCCESS removes it first.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mConnectionResponse.onComplete(ConnectionEvents.APPCORE_MSG_AUTH_AUTOCONNECT_TIMEOUT);
        }
    };
    private AppCoreEventProvider mAppCoreEventProvider;
    /**
     * Taken from the SmartViewShare singleton when the object is built, so all later calls use the
     * manager that was in place at construction.
     */
    private AppCoreManager mAppCoreManager = SmartViewShare.getInstance().getAppcoreManager();

    public ConnectionControllerAppCore(final TVINFO tvInfo, final boolean autoConnect,
            final IConnectionResponse connectionResponse) {
        super(tvInfo, autoConnect, connectionResponse);
    }

    @Override
    public void connectToTV() {
		
        logger.entering(CLASS_NAME, "connectToTV");

        mAppCoreEventProvider = mAppCoreManager.getAppCoreEventProvider();
        mAppCoreEventProvider.subscribeAppCoreEventListener(mAppCoreEventListener);
        // Identifies the TV by the name, model name, IP and MAC from the TVINFO given at
        // construction.
        mAppCoreManager.connectDevice(mTVInfo.m_szName, mTVInfo.m_szModelName, mTVInfo.m_szIP, mTVInfo.m_szMAC);
        if (mAutoConnect) {
            // Start autoconnection 5 seconds handler
            mHandler.postDelayed(runnable, (ConnectionControllerAppCore.AUTO_PAIRING_TIME_OUT));
        }


        logger.exiting(CLASS_NAME, "connectToTV");
    }

    @Override
    public void disconnect() {
        mAppCoreManager.appCoreCloseConnection();

    }

}
