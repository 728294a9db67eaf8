package com.pv.twonky.mediacontrol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pv.download.DownloadNotificationListener;
import com.pv.twonky.downloadmanager.DMHelper;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.util.Instrumentation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static facade: every call except the three DTCP activation accessors goes through sDelegate, so
 * a delegate swapped in by setTraceMode takes effect on the next call without callers changing
 * anything.
 */
public class MediaControl
{
    private static final String TAG = "MediaControl";

    /**
     * Private so the class is never instantiated; all state is static.
     */
    private MediaControl()
    {
    }

    /**
     * Set the level of tracing to be applied for MediaControl methods
     *
     * @param traceMode the trace mode; {@code null} is treated as {@link TraceMode#NONE}
     */
    public static void setTraceMode(final TraceMode traceMode)
    {
        // null is folded to NONE before the comparison, so setTraceMode(null) and
        // setTraceMode(NONE) behave alike.
        TraceMode mode = traceMode == null ? TraceMode.NONE : traceMode;
        // The delegate is rebuilt only when the mode actually changes; passing the current mode
        // again does nothing.
        if (TraceMode.getTraceMode() != mode)
        {
            TraceMode.setTraceMode(mode);

            // Wraps sDelegateImpl, not the current sDelegate, so switching modes repeatedly never
            // stacks one wrapper on another.
            sDelegate = TraceMode.wrap(sDelegateImpl, TAG);
        }
    }

    /**
     * Get the tracing used for the API
     *
     * @return the trace level for this API
     */
    public static TraceMode getTraceMode()
    {
        return TraceMode.getTraceMode();
    }

    /**
     * Obtain the measurements
     *
     * @return the current accumulated measurements since the last reset
     */
    public static String getInstrumentationReport()
    {
        // Counts accumulate until resetInstrumentation clears the same shared Instrumentation
        // instance.
        return Instrumentation.getInstance().toString();
    }

    // setActivationEnabled( true ) to enable DTCP encryption in MediaFusion.
    public static void setActivationEnabled( boolean bEnabled )
    {
        // Calls sDelegateImpl directly, bypassing sDelegate, so this call is never traced whatever
        // the trace mode.
        sDelegateImpl.setActivationEnabled( bEnabled );
    }

    // return true/false if DTCP encryption support is enabled / disabled
    public static boolean isActivationEnabled()
    {
        // Like setActivationEnabled, this bypasses the trace wrapper.
        return sDelegateImpl.isActivationEnabled();
    }

    // return the DTCP ID
    public static byte[] getDTCPID()
    {
        // Also bypasses the trace wrapper, reading sDelegateImpl directly.
        return sDelegateImpl.getDTCPID();
    }

    public static void resetInstrumentation()
    {
        Instrumentation.getInstance().clear();
    }

    /**
     * Start the MediaControl.
     */
    @WorkerThread
    public static boolean start(final Object context, final MediaControlSettings settings)
    {
        return sDelegate.start(context, settings);
    }

    /**
     * Start the MediaControl with a local server added.
     */
    @WorkerThread
    public static boolean startWithServer(final Object context, final MediaControlSettings settings, final LocalServerSettings serverSettings)
    {
        return sDelegate.startWithServer(context, settings, serverSettings);
    }

    /** Stops the MediaControl API. */
    @WorkerThread
    public static void stop()
    {
        sDelegate.stop();
    }

    /** Re-start the MediaControl */
    @WorkerThread
    public static boolean restart()
    {
        return sDelegate.restart();
    }

    /**
     * Add a state listener.
     *
     * @see #removeStateListener
     */
    public static void addStateListener(@NonNull final MediaControlStatusListener listener)
    {
        sDelegate.addStateListener(listener);
    }

    /**
     * Remove a state listener.
     *
     * @see #addStateListener
     */
    public static void removeStateListener(final MediaControlStatusListener listener)
    {
        sDelegate.removeStateListener(listener);
    }

    /**
     * Creates a context for viewing renderers.
     */
    @Nullable
    @WorkerThread
    public static RendererContext createRendererContext()
    {
        return sDelegate.createRendererContext();
    }

    /**
     * Creates a context for viewing media server content.
     */
    @Nullable
    @WorkerThread
    public static ServerContext createServerContext()
    {
        return sDelegate.createServerContext();
    }

    public static LocalServer getMediaServer()
    {
        return sDelegate.getMediaServer();
    }

    public static DMHelper getDMHelper( final Object appContext )
    {
        return sDelegate.getDMHelper( appContext );
    }

    public static DMHelper getDMHelper( final Object appContext, final DownloadNotificationListener listener )
    {
        return sDelegate.getDMHelper( appContext, listener );
    }

    /**
     * Overloads are chosen at compile time by the second argument's type: an int argument selects
     * the int form below, not this one.
     */
    @WorkerThread
    public static String ioCtl(final String strParam, final String inValue)
    {
        return sDelegate.ioCtl(strParam, inValue);
    }

    @WorkerThread
    public static int ioCtl(final String strParam, final int inValue)
    {
        return sDelegate.ioCtl(strParam, inValue);
    }

    @WorkerThread
    public static boolean ioCtl(final String strParam)
    {
        return sDelegate.ioCtl(strParam);
    }

    public static AsyncOperation ioCtlAsync(final String strParam, final AsyncListener<? super String> listener, final long timeoutMS)
    {
        return sDelegate.ioCtlAsync(strParam, listener, timeoutMS);
    }

    public static AsyncOperation ioCtlIntAsync(final String strParam, final AsyncListener<? super Integer> listener, final long timeoutMS)
    {
        return sDelegate.ioCtlIntAsync(strParam, listener, timeoutMS);
    }

    @WorkerThread
    public static String getVersion()
    {
        return sDelegate.getVersion();
    }

    @WorkerThread
    public static String getVersionLong()
    {
        return sDelegate.getVersionLong();
    }

    @WorkerThread
    public static String getOption(final String name)
    {
        return sDelegate.getOption(name);
    }

    @WorkerThread
    public static boolean setOption(final LocalServerOption option, final String value)
    {
        return sDelegate.setOption(option, value);
    }

    @WorkerThread
    public static boolean setOption(final String name, final String value)
    {
        return sDelegate.setOption(name, value);
    }

    @WorkerThread
    public static RunState getRunState()
    {
        return sDelegate.getRunState();
    }

    public static boolean checkNetworkInterfaces()
    {
        return sDelegate.checkNetworkInterfaces();
    }

    public static boolean notifyNetworkChange()
    {
        return sDelegate.notifyNetworkChange();
    }

    public static void notifyNetworkConnectionChange( boolean connected )
    {
        sDelegate.notifyNetworkConnectionChange( connected );
    }

    @WorkerThread
    public static boolean checkDeviceAliveStatus(final String deviceDescriptionID, final String deviceType, final boolean searchAll, final tm_int64_class_j lastSeenTime, final tm_boolean_class_j status)
    {
        return sDelegate.checkDeviceAliveStatus(deviceDescriptionID, deviceType, searchAll, lastSeenTime, status);
    }

    @WorkerThread
    public static void init(final Object appContext)
    {
        sDelegate.init(appContext);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //                    Add/Remove event listeners
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public interface MediaControlEventListener
    {
        /**
         * Notified that the DTCP activation has been completed.
         */
        void onDTCPActivationComplete();

        /**
         * Notified of a failure to activate DTCP
         */
        void onDTCPActivationFailed(int errorCode, int statusCode, int resultCode);
    }

    /**
     * Add a new MediaControl event listener
     *
     * @see #removeEventListener
     */
    public static void addEventListener(@NonNull final MediaControlEventListener listener)
    {
        sDelegate.addEventListener(listener);
    }

    /**
     * Remove a MediaControl listener.
     *
     * @see #addEventListener
     */
    public static void removeEventListener(final MediaControlEventListener listener)
    {
        sDelegate.removeEventListener(listener);
    }

    /** The possible MediaControl DTCP activation states.  */
    public enum DTCPUActivationStatus
    {
        /**
         * parseInt matches on these values and stops at the first hit, so they must stay unique.
         */
        UNKNOWN( -2 ),
        BAD_ACTIVATION( -1 ),
        NO_ACTIVATION( 0 ),
        ACTIVATED( 1 );

        private final int value;

        private DTCPUActivationStatus( int value )
        {
            this.value = value;
        }

        /** Convert an int to an MediaControl.DTCPUActivationStatus, or {@code null} if none matches */
        public static DTCPUActivationStatus parseInt(int i)
        {
            // Linear scan over the four constants; a code outside -2..1, e.g. 2, returns null
            // rather than UNKNOWN, so callers must check for null.
            DTCPUActivationStatus rval = null;

            for (DTCPUActivationStatus value : DTCPUActivationStatus.values())
            {
                if( value.value == i)
                {
                    rval = value;
                    break;
                }
            }

            return rval;
        }

    } // MediaControl.DTCPUActivationStatus


    /**
     * Retrieves the current MediaControl DTCP activation status.
     */
    public static DTCPUActivationStatus getDTCPActivationStatus()
    {
        return sDelegate.getDTCPActivationStatus();
    }

    /**
     * Retrieve an activation URL.
     */
    public static MediaControlResult fetchDTCPActivationURL()
    {
        return sDelegate.fetchDTCPActivationURL();
    }

    /**
     * Rescans the network.
     */
    public static void rescan()
    {
        sDelegate.rescan();
    }

    /**
     * Show/Hide DIAL devices as UPNP MediaRenderers.
     *
     * @param show true to show DIAL devices, false to hide them.
     */
    @WorkerThread
    public static void showDialDevicesAsRenderers(boolean show)
    {
        sDelegate.showDialDevicesAsRenderers(show);
    }

    /**
     * Query whether DIAL devices are currently being shown
     *
     * @return true if DIAL devices are shown.
     */
    @WorkerThread
    public static boolean dialDevicesShownAsRenderers()
    {
        return sDelegate.dialDevicesShownAsRenderers();
    }

    /**
     * Returns a list of the current DIAL devices known to MediaControl.
     *
     * @return the current list of DIAL devices.
     */
    @WorkerThread
    public static List<DialDevice> getDialDevices()
    {
        return sDelegate.getDialDevices();
    }

    @WorkerThread
    public static DialAppStatus getDialApplicationStatus(final String applicationName, final String deviceId)
    {
        return sDelegate.getDialApplicationStatus(applicationName, deviceId);
    }

    @WorkerThread
    public static boolean launchDialApplication(final String applicationName, final String deviceId, final String arguments)
    {
        return sDelegate.launchDialApplication(applicationName, deviceId, arguments);
    }

    /**
     * Registers a listener that will be notified when the DIAL device list, or status is changed.
     *
     * @param listener the DialDeviceListChangeListener to be informed.
     */
    public static void addDialDeviceListChangeListener(DialDeviceListChangeListener listener)
    {
        sDelegate.addDialDeviceListChangeListener(listener);
    }

    /**
     * Removes a DialDeviceListChangeListener previously registered.
     *
     * @param listener the DialDeviceListChangeListener to be removed.
     */
    public static void removeDialDeviceListChangeListener(DialDeviceListChangeListener listener)
    {
        sDelegate.removeDialDeviceListChangeListener(listener);
    }

    @WorkerThread
    public static boolean isRendererPlaysAll()
    {
        return sDelegate.isRendererPlaysAll();
    }

    @WorkerThread
    public static boolean setRendererPlaysAll(final boolean shouldPlayAll)
    {
        return sDelegate.setRendererPlaysAll(shouldPlayAll);
    }

    ////////////////////////////////////////////////////////////////////////////
    //                          SOAP actions                                  //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Perform a SOAP request on the given {@code url} using the specified
     * {@code body} and {@code header}.
     *
     * @param url the URL to call, may not be {@code null}
     * @param header the value for the SOAP action, may be {@code null}
     * @param body the SOAP message, may not be {@code null}
     * @return the {@link SoapActionResponse} of the action
     */
    @WorkerThread
    public static SoapActionResponse invokeSoapAction(@NonNull final String url, @Nullable final String header, @NonNull final String body)
    {
        return sDelegate.invokeSoapAction(url, header, body);
    }

    /**
     * Perform a SOAP request asynchronously on the given {@code url} using the specified
     * {@code body} and {@code header}.
     *
     * @param url the URL to call, may not be {@code null}
     * @param header the value for the SOAP action, may be {@code null}
     * @param body the SOAP message, may not be {@code null}
     * @param listener the listener to notify on completion
     * @return the {@link AsyncOperation} for the request
     */
    public static AsyncOperation invokeSoapActionAsync(@NonNull final String url, @Nullable final String header, @NonNull final String body,
                                        final AsyncListener<? super SoapActionResponse> listener,
                                        final long timeoutMS)
    {
        return sDelegate.invokeSoapActionAsync(url, header, body, listener, timeoutMS);
    }


    ////////////////////////////////////////////////////////////////////////////
    //                          Transient settings                            //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Apply settings on the active library.
     *
     * @param settings New settings to be applied on the active MediaControl object.
     */
    public static void setTransientSettings(@NonNull final Map<LocalServerOption, String> settings)
    {
        sDelegate.setTransientSettings(settings);
    }

    /**
     * Returns the set of transient options currently set
     *
     * @return the transient settings
     */
    @NonNull
    public static Map<LocalServerOption, String> getTransientSettings()
    {
        return sDelegate.getTransientSettings();
    }

    /**
     * Final: the implementation is created once when the class is initialized and never replaced;
     * only sDelegate changes.
     */
    private static final MediaControlImpl sDelegateImpl = new MediaControlImpl();
    /**
     * Starts as the unwrapped implementation; setTraceMode reassigns it to a wrapper built around
     * sDelegateImpl.
     */
    private static MediaControlDelegate sDelegate = sDelegateImpl;

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Enums
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Run-state constants returned by MediaControl
     */
    public enum RunState
    {
        /**
         * toRunState matches these strings exactly and case-sensitively.
         */
        UNKNOWN(""),
        INITIALIZED("Initialized"),
        INITIALIZING("Initializing"),
        RUNNING("Running"),
        STARTING("Starting"),
        STOPPED("Stopped"),
        TERMINATING("Terminating");

        /**
         * Built on the first toRunState call and reused afterwards.
         */
        private static volatile Map<String, RunState> sMap;
        private String mString;

        RunState(String string)
        {
            mString = string;
        }

        public static RunState toRunState(final String string)
        {
            if (sMap == null)
            {
                Map<String, RunState> map = new HashMap<>();
                RunState[] vals = RunState.values();
                for (RunState val : vals)
                {
                    map.put(val.mString, val);
                }
                sMap = map;
            }

            // A null string or any text not listed, e.g. "running" in lower case, finds nothing
            // here and becomes UNKNOWN below.
            RunState state = sMap.get(string);

            if (state == null)
            {
                state = UNKNOWN;
            }

            return state;
        }
    }
}
