package com.samsung.smartview;

import com.sec.android.app.qwertyremocon.rccore.TVINFO;

/**
 * Callback for TVs found or lost during discovery, carrying one device per call.
 */
public interface IDeviceDiscoveryCallbacks
{
	/**
	 * The device discovery class will need to subscribe itself to the
	 * TVRemoconEventListener, and pass the relevant events to this function.
	 * 
	 * @param event
	 *            the absolute discovery event, which can be either: -
	 *            APPCORE_MSG_UPNP_DEVICE_ADDED - APPCORE_MSG_UPNP_DEVICE_DELETED
	 * @param device
	 *            instance of discovered/deleted device information
	 */
	void onDeviceDiscoveryReceiver(DeviceDiscoveryEvents event, TVINFO device);
}
