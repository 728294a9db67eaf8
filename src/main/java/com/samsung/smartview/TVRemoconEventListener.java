/*
 * Turns callbacks from the remote-control core into calls the app understands. Discovery events
 * are mapped to DeviceDiscoveryEvents and passed to the listener given at construction. Command
 * results are wrapped in CallBackArgs and sent to an event provider, which setAppCoreEventProvider
 * must set before any result arrives.
 */
package com.samsung.smartview;

import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.util.logging.Logger;

public class TVRemoconEventListener implements TvRemoconEventListener {
    private static final String CLASS_NAME = TVRemoconEventListener.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(TVRemoconEventListener.class.getName());

    private IDeviceDiscoveryCallbacks mDeviceDiscoveryCallbacks;
    private AppCoreEventProvider mAppCoreEventProvider;

    /**
     * Package-private; SmartViewShare creates it with the same listener it stores, and a null
     * listener makes every discovery callback a no-op.
     */
    TVRemoconEventListener(IDeviceDiscoveryCallbacks listener) {
        mDeviceDiscoveryCallbacks = listener;
    }

    public void setAppCoreEventProvider(AppCoreEventProvider appCoreEventProvider) {
        this.mAppCoreEventProvider = appCoreEventProvider;
    }

    @Override
    public void onDeviceDiscoveryCallback(RCEventID eid, TVINFO tvinfo) {
        logger.entering(CLASS_NAME, "onDeviceDiscoveryCallback");

        // With no listener there is nobody to notify, so the event is dropped before any mapping.
        if (mDeviceDiscoveryCallbacks == null) {
            logger.exiting(CLASS_NAME, "onDeviceDiscoveryCallback");
            return;
        }

        // Ids other than device added and deleted keep this INVALID value, yet they are still
        // forwarded below if the device type allows it.
        DeviceDiscoveryEvents event = DeviceDiscoveryEvents.APPCORE_MSG_INVALID;

        switch (eid) {
            case MSG_UPNP_DEVICE_ADDED:
                logger.info("onDeviceDiscoveryCallback Message received from AppCore, Message id: MSG_UPNP_DEVICE_ADDED");
                event = DeviceDiscoveryEvents.APPCORE_MSG_UPNP_DEVICE_ADDED;
                break;
            case MSG_UPNP_DEVICE_DELETED:
                logger.info("onDeviceDiscoveryCallback Message received from AppCore, Message id: MSG_UPNP_DEVICE_DELETED");
                event = DeviceDiscoveryEvents.APPCORE_MSG_UPNP_DEVICE_DELETED;
                break;
            default:
                logger.warning("onDeviceDiscoveryCallback Not handled message received from AppCore, Message id: " + eid.getInt());
                break;
        }

        // A device type of -1 suppresses the callback whatever the event id; every other value,
        // such as 0 or 2, reaches the listener.
        if (tvinfo.m_nDeviceType != -1) {
            logger.info("onDeviceDiscoveryCallback Calling onDeviceDiscoveryReceiver in SV3 application");
            mDeviceDiscoveryCallbacks.onDeviceDiscoveryReceiver(event, tvinfo);

        } else {
            logger.warning("onDeviceDiscoveryCallback SV3 onDeviceDiscoveryReceiver not called. tvinfo.m_nDeviceType == -1");
        }

        logger.exiting(CLASS_NAME, "onDeviceDiscoveryCallback");
    }

    @Override
    public void onCommandResultCallback(RCEventID eid, int sEntityType, int sType, String devname, byte[] obj) {
        // The numeric event id and all four result values are forwarded unchanged;
        // mAppCoreEventProvider is null until the setter has been called.
        mAppCoreEventProvider.sendEvent(eid.getInt(), new CallBackArgs(sEntityType, sType, devname, obj));
    }
}
