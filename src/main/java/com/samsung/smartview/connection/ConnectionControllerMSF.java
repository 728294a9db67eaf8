/*
 * Connects to newer TVs through the MultiScreen library in two asynchronous stages. connectToTV
 * gives the shared MultiScreenController the TV's address and a service callback. Once the service
 * is found, a background thread sets up the remote control with a client callback. That callback
 * either publishes the MSF2016TVService to SmartViewShare and reports success, or resets the
 * service and reports a classified error. Each failure along the way is reported to the connection
 * response as a ConnectionEvents value.
 */
package com.samsung.smartview.connection;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.smartview.MultiScreenController;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.remotecontrol.IRemoteChannelListener;
import com.samsung.smartview.service.msf.MSF2016TVService;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

/**
 * 
 * ConnectionControllerMSF class for 2K16 TV's.
 * 
 */
public class ConnectionControllerMSF extends BaseConnection {

    private static final String CLASS_NAME = ConnectionControllerMSF.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(ConnectionControllerMSF.class.getName());

    private MSF2016TVService msf2016TVService;

    /**
     * First stage: receives the result of the service lookup that setService starts, and a lookup
     * error ends the attempt with MSF_SERVICE_NOT_AVAILABLE.
     */
    private Result<Service> serviceCallback = new Result<Service>() {

        @Override
        public void onError(com.samsung.multiscreen.Error error) {
            logger.entering(CLASS_NAME, "onError");
            logger.warning("Error!! Service.getByURI" + error);
            mConnectionResponse.onComplete(ConnectionEvents.MSF_SERVICE_NOT_AVAILABLE);

        }

        @Override
        public void onSuccess(final Service service) {
            logger.entering(CLASS_NAME, "onSuccess");

            // Remote-control setup runs on a new thread instead of the callback's thread. A false
            // return is reported as MSF_REMOTECONTROL_NOT_AVAILABLE, and the connection outcome
            // goes to mCallBack, which is passed in here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final RemoteControl.OnRemoteControlListener onRemoteControlListener;
                    onRemoteControlListener = msf2016TVService.getOnRemoteControlListener();
                    boolean returnValue = MultiScreenController.getInstance().initializeMSFRemoteControl(mCallBack,
                            onRemoteControlListener, mTVInfo);
                    logger.fine(CLASS_NAME + "initializeMSFRemoteControl returned " + returnValue);
                    if (!returnValue) {
                        logger.warning("Failed to connect");
                        mConnectionResponse.onComplete(ConnectionEvents.MSF_REMOTECONTROL_NOT_AVAILABLE);
                    }
                }
            }).start();

            logger.exiting(CLASS_NAME, "onSuccess");
        }

    };
    
    private Result<Client> mCallBack = new Result<Client>() {

        @Override
        public void onSuccess(Client client) {
            logger.info(CLASS_NAME + " onSuccess ");

            // The service is published to SmartViewShare before success is reported, so the caller
            // can use it as soon as MSF_TV_CONNECT_SUCCESS arrives.
            SmartViewShare.getInstance().setMSF2016TVService(msf2016TVService);
            msf2016TVService.onSuccess();
            mConnectionResponse.onComplete(ConnectionEvents.MSF_TV_CONNECT_SUCCESS);

        }

        @Override
        public void onError(com.samsung.multiscreen.Error error) {
            logger.warning(CLASS_NAME + " >> onError : " + error);
            msf2016TVService.onError(error);
            // Resets the controller's service after a failed connection, before the error is
            // reported.
            MultiScreenController.getInstance().resetService();
            // Errors are classified by exact, case-sensitive message text. Access denied and
            // Timeout each get their own event, while a null error or any other message, such as
            // access denied in lower case, becomes MSF_REMOTECONTROL_UNKNOWN_ERROR.
            if (error != null && "Access denied".equals(error.getMessage())) {
                mConnectionResponse.onComplete(ConnectionEvents.MSF_REMOTECONTROL_ACCESS_DENIED_ERROR);
            } else if (error != null && "Timeout".equals(error.getMessage())) {
                mConnectionResponse.onComplete(ConnectionEvents.MSF_REMOTECONTROL_TIMEOUT_ERROR);
            } else {
                mConnectionResponse.onComplete(ConnectionEvents.MSF_REMOTECONTROL_UNKNOWN_ERROR);
            }

        }

    };

    public ConnectionControllerMSF(final TVINFO tvInfo, final boolean autoConnect,
            final IConnectionResponse connectionResponse) {
        super(tvInfo, autoConnect, connectionResponse);
        // Each connection gets its own MSF2016TVService, linked to the shared app cache. The
        // callbacks above read this field when they run, which is after construction.
        msf2016TVService = new MSF2016TVService();
        msf2016TVService.setAppCache(SmartViewShare.getInstance().getAppCache());
    }

    @Override
    public void connectToTV() {

        // setService relies on the URI and the callback set just before it, so these three calls
        // must stay in this order.
        MultiScreenController.getInstance().setServiceUri(mTVInfo, mTVInfo.m_szIP,
                SmartViewShare.getInstance().getContext());
        MultiScreenController.getInstance().setServiceCallback(serviceCallback);
        MultiScreenController.getInstance().setService();
    }

   
    /**
     * Sets the remote channel listener.
     * 
     * @param remoteChannelListener
     *            the new remote channel listener
     */
    @Override
    public void setRemoteChannelListener(final IRemoteChannelListener remoteChannelListener) {
        MultiScreenController.getInstance().setRemoteControlChannelListener(remoteChannelListener);
    }
    @Override
    public void disconnect() {
        msf2016TVService.shutDown();
    }

    @Override
    public void setToken(String secToken) {
        MultiScreenController.getInstance().setSecToken(secToken);
    }
}
