package com.pv.twonky.mediacontrol.impl;

import com.pv.download.DownloadNotificationListener;
import com.pv.twonky.downloadmanager.DMHelper;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.mediacontrol.AsyncListener;
import com.pv.twonky.mediacontrol.AsyncOperation;
import com.pv.twonky.mediacontrol.DialAppStatus;
import com.pv.twonky.mediacontrol.DialDevice;
import com.pv.twonky.mediacontrol.DialDeviceListChangeListener;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaControlSettings;
import com.pv.twonky.mediacontrol.MediaControlStatusListener;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.SoapActionResponse;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.util.DynamicProxy;

import java.util.List;
import java.util.Map;

/**
 * Defines the interface for navigating around the MediaControl.
 */
@DynamicProxy.ReportingInterface(name="MediaControl")
public interface MediaControlDelegate {
    /**
     * Initialize the SDK internals. Must be called first, to setup the UPnP stack, resources, inner objects.
     * @param hostContext to be used by the SDK, must be Activity in case of the Android SDK.
     */
    public void init(Object hostContext);
    /**
     * Start the UPnP stack. Must be called to start UPnP discovery and other native functions.
     * @param hostContext  host context to be used by the SDK
     * @param settings Settings for the controlpoint components
     */
    public boolean start(Object hostContext, MediaControlSettings settings);

    /**
     * Start the SDK together with a local server.
     * @param hostContext host context to be used by the SDK.
     * @param mediaControlSettings Settings for the controlpoint components
     * @param serverSettings settings for the local server
     * @return true on success.
     */
    public boolean startWithServer(Object hostContext, MediaControlSettings mediaControlSettings, LocalServerSettings serverSettings);

    /**
     * Stops the SDK, and frees up all the resources.
     */
    public void stop();

    /**
     * @return The current runstate
     */
    public MediaControl.RunState getRunState();

    /**
     * Check if the network interfaces are reachable.
     * @return false if network interfaces unreachable.
     */
    public boolean checkNetworkInterfaces();

    /**
     * Update network state monitor cache.
     * @param connected - true if connected.
     */
    public void notifyNetworkConnectionChange(boolean connected);

    /**
     * Notify the UPnP server of the network change.
     * @return true if server restarted.
     */
    public boolean notifyNetworkChange();

    /**
     * Use this method to register a listener for state change.
     *
     * @param listener The listener.
     */
    public void addStateListener(MediaControlStatusListener listener);

    /**
     * Use this method to remove a state change listener.
     *
     * @param listener The listener to be removed.
     */
    public void removeStateListener(MediaControlStatusListener listener);

    /**
     * Register for media server events when an event occurs, your callback will be invoked with event code and updated information.
     */
    public void addEventListener(MediaControl.MediaControlEventListener listener);

    /**
     * Unregister from the media server.
     */
    public void removeEventListener(MediaControl.MediaControlEventListener listener);

    /**
     * Return the value of an SDK option.
     * @param option Option name.
     * @return Option value. In case the option does not exist, it returns null.
     */
    public String getOption(String option);

    /**
     * Set the SDK option to a value.
     * @param option Option name.
     * @param value Value to be set for the option as a String.
     * @return boolean Returns true (success) or false (failure) value.
     */
    public boolean setOption(String option, String value);

    /**
     * Returns the value of renderer plays all setting.
     *
     * @return value of renderer plays all setting or false if the value cannot be retrieved.
     * @see MediaControlDelegate#setRendererPlaysAll
     */
    public boolean isRendererPlaysAll();

    /**
     * Sets whether the renderer shall play all the items of the current container (continuous playback) or just the selected ones. Does not immediately affect the renderer.
     * @param yesNo  value for renderer plays all setting.
     * @return  true if renderer plays setting was successfully set or false otherwise.
     */
    public boolean setRendererPlaysAll(boolean yesNo);

    /**
     * Invoke an UPnP Action on a service described by serviceUrl, using the passed in SOAP call parameters.
     * @param url     The String corresponding to the url of the device.
     * @param serviceUrl The String corresponding to the URL of the service.
     * @param soap    The SOAP call parameters.
     * @return returns an SoapActionResponse with the result of the operation success or failure, header and body of the SOAP answer
     */
    public SoapActionResponse invokeSoapAction(String url, String serviceUrl, String soap);

    /**
     * Invoke an UPnP Action asynchronously.
     * @param listener Get the SoapActionResponse in "listener.onCompleted()"; else call "listener.onActionFailed" if not available. Pass in null to ignore
     */
    public AsyncOperation invokeSoapActionAsync(String url, String serviceUrl, String soap,
                                                AsyncListener<? super SoapActionResponse> listener, long handle);

    /**
     * Create a RenderContext. This is a unique entity that operates with the Renderer. Renderer operations are done ONLY through a RenderContext.
     * @return A new RenderContext.
     */
    public RendererContext createRendererContext();

    /**
     * Create a ServerContext. This is a unique entity that operates with the Server. Server operations are done ONLY through a ServerContext.
     * @return newly created ServerContext.
     */
    public ServerContext createServerContext();

    /**
     * Rescan for devices.
     */
    public void rescan();

    /**
     * Sets transient settings which will take precedence over persistent ones.
     * @param settings Map of key-value pairs for each setting.
     */
    public void setTransientSettings(Map<LocalServerOption, String> settings);

    /**
     * Returns transient settings from the SDK manager.
     * @return settings from the SDK manager.
     */
    public Map<LocalServerOption, String> getTransientSettings();

    /**
     * Get the list of known DIAL devices.
     * @return DIAL devices list.
     */
    public List<DialDevice> getDialDevices();

    /**
     * Add a device list change listener.
     * @param listener - the listener to add.
     */
    public void addDialDeviceListChangeListener(DialDeviceListChangeListener listener);

    /**
     * Remove a device list change listener.
     * @param listener - the listener to remove.
     */
    public void removeDialDeviceListChangeListener(DialDeviceListChangeListener listener);

    /**
     * Get the current status of a DIAL app on a DIAL device.
     * @param deviceId DIAL device UDN.
     * @param appName  DIAL App name.
     * @return current application status.
     */
    public DialAppStatus getDialApplicationStatus(String deviceId, String appName);

    /**
     * Launch a DIAL app on a DIAL device.
     * @param deviceId DIAL device UDN.
     * @param appName  DIAL App name.
     * @param payload  DIAL App launch arguments.
     * @return true if app launch success.
     */
    public boolean launchDialApplication(String deviceId, String appName, String payload);

    /**
     * Retrieves the UPnP server object.
     *
     * @return the UPnP server object.
     */
    public LocalServer getMediaServer();

    /**
     * Gets a flag determining whether to identify DIAL devices as renderer devices or not.
     * @return a flag determining whether to identify DIAL devices as renderer devices or not.
     */
    public boolean dialDevicesShownAsRenderers();

    /**
     * Enables or disables identifying DIAL devices as renderer devices.
     * @param enable enables identifying DIAL devices as renderer devices if true.
     */
    public void showDialDevicesAsRenderers(boolean enable);
    /**
     *
     * @param decoderContext - Provide an application context (like Activity Context for  android ) to be used while instantiating Decoder class.
     * @return  DMSDMHelper object.
     */
    public DMHelper getDMHelper(Object decoderContext);

    /**
     * Obtain a reference to a DMHelper with a notifier of download events.
     * @param decoderContext - Provide an application context (like Activity Context for  android ) to be used while instantiating Decoder class.
     * @param listener - Provide instance of {@link DownloadNotificationListener} to receive notifications.
     * @return  DMSDMHelper object.
     */
    public DMHelper getDMHelper(Object decoderContext, DownloadNotificationListener listener);

    /**
     * Checks whether the given device is alive.
     */
    public boolean checkDeviceAliveStatus(String url, String service, boolean hearing,
                                                      tm_int64_class_j port, tm_boolean_class_j timeout);

    /**
     * Get the DTCP activation status.
     * @return DTCP activation status.
     */
    MediaControl.DTCPUActivationStatus getDTCPActivationStatus();

    /**
     * Fetch the DTCP activation URL.
     * @return result of the operation.
     */
    MediaControlResult fetchDTCPActivationURL();

    /**
     * Sets an SDK option from the application.
     *
     * @param option The SDK setting option to be set.
     * @param value     Value for the SDK option.
     * @return true on success.
     */

    public abstract boolean setOption(LocalServerOption option, String value);

    /**
     * Retrieves the version of UPnP Client manager.
     * @return UPnP Client manager version
     */
    public String getVersion();

    /**
     * Retrieves the long version of UPnP Client manager.
     * @return long version string
     */
    public String getVersionLong();

    /**
     * This overload set matches the ioCtl trio on ServerContext. The boolean form takes only a
     * command, and the other two add an attribute and differ by its type.
     */
    public boolean ioCtl(String cmd);

    /**
     * The attribute's static type picks the overload: ioCtl("x", 5) selects this int form, while
     * ioCtl("x", null) selects the String form because null cannot convert to int.
     */
    public int ioCtl(String cmd, int attr);

    /**
     * Returns a String result, and calls with a null attribute resolve to this form.
     */
    public String ioCtl(String cmd, String attr);

    /**
     * Software Control Call.
     * @param cmd      Command String
     * @param listener Get IOCtl result in "listener.onCompleted()"; else call "listener.onActionFailed" if not available. Pass in null to ignore
     */
    AsyncOperation ioCtlAsync(String cmd, AsyncListener<? super String> listener, long handle);

    /**
     * Integer-result form of ioCtlAsync. The wildcard lets an AsyncListener<Number> or
     * AsyncListener<Object> receive the result.
     */
    AsyncOperation ioCtlIntAsync(String cmd, AsyncListener<? super Integer> listener, long handle);

    /**
     * Takes no settings, unlike start and startWithServer, and reports success as a boolean.
     */
    public boolean restart();


}
