/*
 * Drives the lifecycle of the native media-control library and forwards queries to it. start()
 * merges default, caller and transient server settings with media-control settings into one
 * command line. It then installs resources, and the local media server if asked, and calls
 * nativeInit while holding LOCK and the write half of mInitSemaphore; checkInit() takes the read
 * half, so context creation waits for that startup. stop() and restart() use the same LOCK, and
 * restart() rebuilds the command line from the subset of settings kept in mSavedSettings. Optional
 * DTCP support is reached only by reflection on DTCPUWrapper, and many of the remaining methods
 * send text ioctl commands through the native bridge and turn result codes into booleans with
 * MediaControlResult.check.
 */
package com.pv.twonky.mediacontrol;

import android.support.annotation.WorkerThread;

import com.pv.download.DownloadNotificationListener;
import com.pv.nmc.tm_dial_cp_j;
import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_dialDevicesChangedListenerInterface;
import com.pv.nmc.tm_nmc_stateListenerInterface;
import com.pv.nmc.tm_nmc_twonkyLibStatusListenerInterface;
import com.pv.twonky.downloadmanager.DMHelper;
import com.pv.twonky.downloadmanager.DMHelperImpl;
import com.pv.twonky.localrenderer.GoogleCastService;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.impl.TwonkyLocalServer;
import com.pv.twonky.localserver.impl.TwonkyLocalServerImpl;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.twonky.utils.PlatformUtils;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.ObserverSet;
import com.pv.util.TextUtils;
import com.pv.util.ThreadUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The core library.
 * Handles startup, init and stop of the library.
 */
class MediaControlImpl implements MediaControlDelegate {
    private static final String TAG = "MediaControlImpl";

    /**
     * Used for synchronizing on library loading state ({@link #sLibraryLoaded}),
     * and on calls that modify the global native library state, such as
     * nativeInit and nativeExit.
     */
    private static final Object LOCK = new Object();

    /**
     * Whether {@link #loadLibrary()} has completed or not.
     */
    private static volatile boolean sLibraryLoaded = false;

    /**
     * Set only when the run-state listener last saw RUNNING; stop() and restart() also clear it
     * directly.
     */
    private boolean mRunning;

    /**
     * Set when the listener sees UNKNOWN or a critical error; waitUntilStopped() treats it like a
     * stop, so a failed engine does not leave a waiter blocked.
     */
    private boolean mError;

    /**
     * Internal run-state listener, created once by setupRunStateListener() after the first
     * successful start; it stays non-null afterwards, so later starts do not register a second
     * one.
     */
    MediaControlStatusListener mListener;

    /**
     * Unwrapped local server, created lazily by installMediaServer() or getMediaServer() and set
     * back to null by stop(false), so the next start builds a fresh one.
     */
    private TwonkyLocalServer mMediaServer;

    /**
     * Host context from init() or the last successful start(); restart() takes no context and
     * hands this one to the Wi-Fi monitor.
     */
    private Object mSavedContext;

    /**
     * Merged server settings from the most recent start() call, stored whether or not startup then
     * succeeds.
     */
    private LocalServerSettings mSavedServerSettings;

    /**
     * DTCPUWrapper instance created by init(); null when the class is absent or its setup threw,
     * and every DTCP method checks it together with dtcpWrapperClass before reflecting.
     */
    private Object mDTCPWrapperObj;
    /**
     * Stays set when init() fails after the class was found, which is why DTCP methods test both
     * this and mDTCPWrapperObj.
     */
    Class<?> dtcpWrapperClass = null;
    /**
     * Makes installMediaServer() initialise the server at most once; only stop(false) resets it,
     * when it destroys the servers.
     */
    private boolean mMediaServerInstalled = false;
    /**
     * True after nativeInit succeeded; written under LOCK by start, stop and restart, and read by
     * checkInit() under the read lock.
     */
    private boolean mStarted = false;
    /**
     * Pairs each public status listener with the native adapter made for it in addStateListener(),
     * so removeStateListener() unregisters that same adapter; whether the map is empty decides
     * when native state callbacks are turned on or off.
     */
    private final Map<MediaControlStatusListener,tm_nmc_stateListenerInterface> mStateListenerMap = new HashMap<MediaControlStatusListener,tm_nmc_stateListenerInterface>();
    /**
     * Same pairing for the library-status adapters, removed together with the state adapter.
     */
    private final Map<MediaControlStatusListener,tm_nmc_twonkyLibStatusListenerInterface> mTwonkyLibListenerMap = new HashMap<MediaControlStatusListener,tm_nmc_twonkyLibStatusListenerInterface>();

    /*
     * keep a reference to the class that will provide Media Server services
     */
    private final Map<TraceMode,LocalServer> mMediaServers = new EnumMap<TraceMode,LocalServer>(TraceMode.class);
    /**
     * Observers of DTCP activation events; the proxy from createDtcpListener() fans each event out
     * to them through mObservers.proxy().
     */
    private ObserverSet<MediaControl.MediaControlEventListener> mObservers = new ObserverSet<MediaControl.MediaControlEventListener>(MediaControl.MediaControlEventListener.class);
    /**
     * Guarded by synchronizing on the list itself, both when it is edited and in the notification
     * loop of mNmcDialDevicesListener.
     */
    private List<DialDeviceListChangeListener> mDialDeviceListeners = new ArrayList<DialDeviceListChangeListener>();

    // wait for these states to happen or be reported by a listener call
    private boolean mStopped = true;

    /**
     * Proxy made by createDtcpListener(); add/removeEventListener only touch mObservers when it
     * exists, so listeners passed without DTCP support are dropped.
     */
    private Object mDtcpListener = null;
    /**
     * Cached value of the last setActivationEnabled() call that reached the wrapper; it starts
     * true and is never read back from the wrapper.
     */
    private boolean mActivationEnabled = true;
    /**
     * Subset of start-up options named in RESTART_SETTINGS, captured on a successful start; while
     * it is null, restart() fails with POWER_DOWN.
     */
    private Map<Object, String> mSavedSettings;

    // Held for writing while nativeInit runs, so checkInit() waits for startup to finish.
    final ReentrantReadWriteLock mInitSemaphore = new ReentrantReadWriteLock();

    /**
     * The transient server settings which can be set using setTransientSettings()
     */
    private final Map<LocalServerOption,String> mTransientSettings = new HashMap<LocalServerOption,String>();

    /**
     * Seeds three transient options with empty strings, so start() passes them to the engine
     * unless the defaults or the caller's settings already hold them; setTransientSettings()
     * replaces these wholesale.
     */
    MediaControlImpl() {
        mTransientSettings.put(LocalServerOption.IP, "");
        mTransientSettings.put(LocalServerOption.LIMIT_DEVDESC_RESPONSES_IP, "");
        mTransientSettings.put(LocalServerOption.LIMIT_DEVDESC_RESPONSES_UA, "");
    }

    /**
     * Notification that DIAL device list has changed.
     */
    private tm_nmc_dialDevicesChangedListenerInterface mNmcDialDevicesListener =
        new tm_nmc_dialDevicesChangedListenerInterface() {
            @Override
            public void onDialDevicesChanged() {
                // Holding the list's monitor keeps add/removeDialDeviceListChangeListener from
                // changing the list while it is walked.
                synchronized (mDialDeviceListeners) {
                    for (DialDeviceListChangeListener listener : mDialDeviceListeners) {
                        listener.onDialDeviceListChanged();
                    }
                }
            }
    };

    /**
     * Keys kept from the start-up command line for restart(): the log keys produced by
     * addSettings(MediaControlSettings) plus four ini and directory server options. Other options,
     * including the user agent, transient options and enablereporting, are not sent again on
     * restart.
     */
    private Object[] RESTART_SETTINGS = {
        "v", "vlevel", "logfile", LocalServerOption.INI_NAME,
        LocalServerOption.APP_DATA_DIRECTORY, LocalServerOption.DATABASE_DIRECTORY, LocalServerOption.CACHE_DIR
    };

    /**
     * Registers an internal listener that mirrors the engine's run state into mStopped, mRunning
     * and mError and wakes waitUntilStopped(). The flags are reset first; then, if the engine is
     * already past STOPPED, the current state is replayed once, so the flags are right without
     * waiting for the next callback.
     */
    private void setupRunStateListener() {
        // Register a listener to remember the state of the library
        mListener = new MediaControlStatusAdapter() {
            @Override
            public void onRunStateChanged(MediaControl.RunState runState) {
                Log.d(TAG, "onRunStateChanged(" + runState + ")");
                synchronized(mRunStateLock) {
                    // The switch queries getRunState() instead of using the runState argument, so
                    // the flags follow the engine's state when the callback is handled. UNKNOWN
                    // sets both mStopped and mError, so a waiter is released.
                    mStopped = mRunning = mError = false;
                    switch (getRunState()) {
                    case STOPPED: mStopped = true; break;
                    case RUNNING: mRunning = true; break;
                    case UNKNOWN: mStopped = mError = true; break;
                    default: break;
                    }
                    // Wakes every thread waiting in waitUntilStopped() so it re-checks the flags.
                    mRunStateLock.notifyAll();
                }
            }

            @Override
            public void onCriticalError(String errorMessage) {
                Log.e(TAG, "onCriticalError"+'('+errorMessage+')');
                // A critical error counts as a final stop: the engine is marked not running, and
                // waiters in waitUntilStopped() return.
                synchronized (mRunStateLock) {
                    mStopped = true;
                    mRunning = false;
                    mError = true;
                    mRunStateLock.notifyAll();
                }
            }

            @Override
            public void onRestartPending(String destinationIp) {
                // Restart notices are only logged; the flags stay as they are.
                Log.d(TAG, "onRestartPending"+'('+destinationIp+')');
            }
        };

        mStopped = mRunning = mError = false;
        addStateListener(mListener);
        if (getRunState() != MediaControl.RunState.STOPPED)
            mListener.onRunStateChanged(getRunState());
    }

    /**
     * Monitor for the three run-state flags; the listener writes them and notifies under it, and
     * waitUntilStopped() waits on it.
     */
    private Object mRunStateLock = new Object();
    /**
     * Blocks until the listener has reported STOPPED, UNKNOWN or a critical error, or returns at
     * once if mStopped or mError is already set. InterruptedException is swallowed and the loop
     * checks again, so an interrupt cannot end the wait early.
     */
    private void waitUntilStopped() {
        Log.d(TAG, "waitUntilStopped() called");
        synchronized (mRunStateLock) {
            while (!mStopped && !mError) {
                try { mRunStateLock.wait(); }
                catch (InterruptedException e) {}
            }
        }
        Log.d(TAG, "waitUntilStopped() returning");
    }

    /**
     * Native code loading helper.
     */
    private static void loadLibrary() {
        // Double-checked: once loaded, the volatile read skips LOCK; the second check inside LOCK
        // keeps two threads from both calling System.loadLibrary. If loading throws, the flag
        // stays false and a later call tries again.
        if (!sLibraryLoaded) {
            synchronized (LOCK) {
                if (!sLibraryLoaded) {
                    System.loadLibrary("twonky-jni");
                    sLibraryLoaded = true;
                }
            }
        }
    }

    /**
     * Helper for installing the resources.
     * @return true if installed okay, false otherwise.
     */
    private boolean installResources() {
        // start() already holds LOCK when it calls this; Java monitors are reentrant, so the
        // nested synchronized block does not block.
        synchronized(LOCK) {
            if (!PlatformUtils.instance().installResourcesIfNeeded()) {
                Log.e(TAG, "failed to install resources.");
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the local server on first use and initialises it with the merged settings only when
     * the platform reports server resources; otherwise it records FAILED as the last result and
     * returns false. Once installed it returns true at once, so a second startWithServer() does
     * not initialise again.
     */
    private boolean installMediaServer(Object hostContext, LocalServerSettings serverSettings) {
        synchronized (LOCK) {
            if (mMediaServerInstalled) return true;
            if (mMediaServer == null) {
                mMediaServer = new TwonkyLocalServerImpl(this);
            }
            if (PlatformUtils.instance().hasServerResources()) {
                mMediaServer.init(PlatformUtils.instance().hostContext(hostContext), serverSettings);
                mMediaServerInstalled = true;
            } else {
                Log.e(TAG, "trying to start server without server resources.");
                MediaControlResult.setLastResult(MediaControlResult.FAILED);
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a dynamic proxy that implements DTCPUWrapper$DTCPEventListener and registers it
     * through the wrapper's addEventListener. Any exception is logged and swallowed; if
     * registration fails, the proxy may already be stored in mDtcpListener.
     */
    protected void createDtcpListener() {
        Log.v(TAG, "createDtcpListener()");
        try {
            final Class<?> dtcpWrapperListenerClass = Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper$DTCPEventListener");
            if(dtcpWrapperListenerClass != null) {
                mDtcpListener =
                    Proxy.newProxyInstance(
                            dtcpWrapperListenerClass.getClassLoader(),
                            new Class[] { dtcpWrapperListenerClass },
                            new InvocationHandler() {
                                @Override
                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                    Log.v(TAG, "method: "+method+" args: "+args);
                                    // Method names are matched as strings because the listener
                                    // interface is only reached by reflection;
                                    // onDTCPActivationComplete goes to every observer.
                                    if(method != null && method.getName().equals("onDTCPActivationComplete" )) {
                                        mObservers.proxy().onDTCPActivationComplete();
                                    }

                                    // A failure is forwarded only when the first three arguments
                                    // are Integers: args (1, 2, 3) become
                                    // onDTCPActivationFailed(1, 2, 3). An array shorter than three
                                    // is ignored without a log line.
                                    if(method != null && method.getName().equals("onDTCPActivationFailed") && args != null && args.length >= 3) {
                                        if(args[0] instanceof Integer && args[1] instanceof Integer && args[2] instanceof Integer) {
                                            mObservers.proxy().onDTCPActivationFailed((Integer)args[0], (Integer)args[1], (Integer)args[2]);
                                        }
                                        else {
                                            Log.e(TAG, "Cannot send activation failed message as parameters are not correct");
                                        }
                                    }

                                    // toString returns a fixed label, so logging the proxy does
                                    // not come back into this handler recursively.
                                    if(method != null && method.getName().equals("toString")) {
                                        return "proxiedDTCPActiovationHandler";
                                    }

                                    // Other methods get the proxy instance back as their return
                                    // value.
                                    return proxy;
                                }
                            });
                // The reflective call passes a null receiver, so addEventListener has to be static
                // on the wrapper class; otherwise invoke throws and the catch below logs it.
                final Method addListenerMethod = dtcpWrapperClass.getMethod("addEventListener", dtcpWrapperListenerClass);
                addListenerMethod.invoke(null, mDtcpListener);
                Log.i(TAG, "DTCP Activation event listener added");
            }
            else {
                Log.w(TAG, "Cannot add DTCP activation event listener");
            }
        } catch(Exception e) { e.printStackTrace(); Log.w(TAG, "Problem with dtcp listener", e);}
    }

    /** {@inheritDoc} */
    @Override
    public void init(Object hostContext) {
        // Cache the host context for later uses
        mSavedContext = hostContext;
        // Initialize the DTCPU (reflection)
        try{
            // Reflection keeps DTCP optional. If DTCPUWrapper is absent, ClassNotFoundException is
            // logged at verbose level and the rest of this block is skipped, including
            // loadLibrary(), which start() then performs.
            dtcpWrapperClass = Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper");
            // newInstance needs an accessible no-argument constructor; any reflective failure
            // lands in the catch below.
            mDTCPWrapperObj = dtcpWrapperClass.newInstance();
            final Method dtcpInitMethod = dtcpWrapperClass.getMethod("init", new Class[]{Object.class});
            // The wrapper is initialised with the host context first; setActivationUserAgent is
            // only called after the native library is loaded, and the event listener is attached
            // last.
            dtcpInitMethod.invoke(mDTCPWrapperObj, hostContext);
            // load the library the old fashion way (no reflection)
            loadLibrary();
            final Method setActivationUAMethod = dtcpWrapperClass.getMethod("setActivationUserAgent");
            setActivationUAMethod.invoke(mDTCPWrapperObj);
            createDtcpListener();
        } catch (Exception e) {
            // On any failure the instance is discarded, so later DTCP calls log "not initialized"
            // and start() skips the DISABLE_TIME_SEEK transient option; dtcpWrapperClass may stay
            // set.
            mDTCPWrapperObj = null;
            if(e instanceof ClassNotFoundException) {
                Log.v(TAG, "No DTCP support, skipping DTCP initialization...");
            }
            else {
                Log.w(TAG, "Ignoring Exception in DTCP initialization!!", e);
            }
        }
    }

    @Override
    public boolean start(Object hostContext, MediaControlSettings controlSettings) {
        // Starts the engine without the local server; start() then passes true as nativeInit's
        // second argument.
        return start(hostContext, controlSettings, (LocalServerSettings) null, false);
    }

    @Override
    public boolean startWithServer(Object hostContext, MediaControlSettings controlSettings, LocalServerSettings serverSettings) {
        // Same path, but it installs the local media server and passes false as nativeInit's
        // second argument.
        return start(hostContext, controlSettings, serverSettings, true);
    }

    /**
     * Joins the executable path and each setting as -key "value", using key.toString(). For
     * example, exe /x with {logfile=stdout} gives: /x -logfile "stdout". The order follows the
     * map's iteration order, and a null value is appended as the text null.
     */
    public String getStartupArgs(String sProc, Map<?, String> settings)
    {
        StringBuilder sbCommands = new StringBuilder();

        sbCommands.append(sProc);
        for (Map.Entry<?, String> setting : settings.entrySet()) {
            String option = setting.getKey().toString();
            String value = setting.getValue();
            // Append the command with the values, and format for native method
            sbCommands.append(" -").append(option).append(" ").append('"').append(value).append('"');
        }
        String sCommands = sbCommands.toString();
        return sCommands;
    }


    /**
     * Returns the wrapper's ID bytes, or null when DTCP is not set up or the reflective call
     * fails.
     */
    public byte[] getDTCPID() {
        byte[] idArray = null;
        if(dtcpWrapperClass != null && mDTCPWrapperObj != null) {
            try {
                final Method getDTCPIDMethod = dtcpWrapperClass.getMethod("getDTCPID");
                idArray = (byte[])getDTCPIDMethod.invoke(mDTCPWrapperObj);
            } catch (Exception e) {
                Log.e(TAG, "DTCP can't find method", e);
            }
        }
        else {
            Log.e(TAG, "DTCP is not initialized");
            idArray = null;
        }

        return idArray;
    }

    public boolean isActivationEnabled() {
        return mActivationEnabled;
    }

    /**
     * The cached flag changes only after the reflective call returns normally, so a failed call
     * keeps the previous value.
     */
    public void setActivationEnabled(boolean bEnabled) {
        if(dtcpWrapperClass != null && mDTCPWrapperObj != null) {
            try {
                final Method setActivationEnabledMethod = dtcpWrapperClass.getMethod("setActivationEnabled", boolean.class);
                setActivationEnabledMethod.invoke(mDTCPWrapperObj, bEnabled);
                mActivationEnabled = bEnabled;
            } catch (Exception e) {
                Log.e(TAG, "DTCP can't find method", e);
            }
        }
        else {
            Log.e(TAG, "DTCP is not initialized");
        }
    }

    /**
     * Copies each server option into the combined map, keyed by its LocalServerOption; null
     * settings add nothing.
     */
    private static void addSettings(Map<Object,String> allSettings, LocalServerSettings serverSettings) {
        if (serverSettings != null) {
            for (Map.Entry<LocalServerOption,String> entry : serverSettings.getOptionMap().entrySet()) {
                allSettings.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Turns media-control settings into short command-line keys: v, vlevel and enablereporting,
     * each only when its source value is set. extraProperties() is copied last, so its entries
     * override any of these with the same key.
     */
    private static void addSettings(Map<Object,String> all, MediaControlSettings common) {
        if (common != null) {
            if (common.getLogSources() != null)
                all.put("v", Integer.toString(MediaControlSettings.LogSource.getCode(common.getLogSources())));
            if (common.getLogLevel() != null)
                all.put("vlevel", Integer.toString(common.getLogLevel().getLevel()));
            if (common.getMediaFusionReporting() != null)
                all.put("enablereporting", Integer.toString(common.getMediaFusionReporting().getCode()));
            all.putAll(common.extraProperties());
        }
    }

    /**
     * The generic start routine.
     */
    private boolean start(Object hostContext, MediaControlSettings mcSettings, LocalServerSettings serverSettings, boolean startServer) {
        // Initialises PlatformUtils with the host context, as resolved by its current instance,
        // before the settings and paths below are taken from it.
        PlatformUtils.init(PlatformUtils.instance().hostContext(hostContext));

        //
        // Combine all settings from server and media control.
        //
        LocalServerSettings settings = PlatformUtils.instance().newDefaultMediaServerSettings();
        // Caller options override the defaults; they are copied into the settings object returned
        // by newDefaultMediaServerSettings().
        if(serverSettings != null) {
            for (Map.Entry<LocalServerOption, String> entry : serverSettings.getOptionMap().entrySet()) {
                settings.setOption(entry.getKey(), entry.getValue());
            }
        }
        // With DTCP loaded, DISABLE_TIME_SEEK "0" is added to the transient map, and it stays
        // there for later starts until setTransientSettings() replaces the map.
        if (mDTCPWrapperObj != null) {
            mTransientSettings.put(LocalServerOption.DISABLE_TIME_SEEK, "0");
        }

        //
        // Copy any transient values we have that aren't already provided explicitly in the settings.
        //
        Map<LocalServerOption,String> tmpOptions = settings.getOptionMap();
        // Transient values only fill gaps. If the caller set IP, the empty transient IP is
        // skipped; if not, IP is sent as an empty string.
        for (Map.Entry<LocalServerOption, String> entry : mTransientSettings.entrySet()) {
            if (!tmpOptions.containsKey(entry.getKey())) settings.setOption(entry.getKey(), entry.getValue());
        }
        // Kept as the merged result, including the transient values filled in above.
        mSavedServerSettings = settings;

        // The executable path becomes the first token of the command line, here and in restart().
        mSavedExePath = PlatformUtils.instance().getExePath();

        // Keys are mixed: LocalServerOption constants and plain strings. logfile defaults to
        // stdout, and an extraProperties entry with key logfile replaces it.
        Map<Object, String> allSettings = new HashMap<Object, String>();
        allSettings.put("logfile", "stdout");
        addSettings(allSettings, settings);
        addSettings(allSettings, mcSettings);

        //
        // Install the resources (and the media server if requested), then start the native library.
        //
        loadLibrary();
        MediaControlResult.clearLastResult();

        // Everything from resource install to listener setup runs under LOCK, so it cannot overlap
        // stop() or restart().
        synchronized(LOCK) {
            if(!installResources())
                return false;
            if(startServer) {
                if(!installMediaServer(hostContext,settings))
                    return false;
            }
            // A repeated start while already started does not initialise the engine again or apply
            // new settings; it returns true after the resource and server install steps, and the
            // server step returns early once installed.
            if(!mStarted) {
                String cmdLineArgs = getStartupArgs(mSavedExePath, allSettings);
                Log.d(TAG, "cmdLineArgs= " + cmdLineArgs);
                // The option read here is DISABLE_PROXY_SERVER. Exactly "1" makes nativeInit's
                // third argument true; any other value, or none, leaves it false.
                String enableUpnpStr = allSettings.get(LocalServerOption.DISABLE_PROXY_SERVER);
                boolean enableUpnp = false;
                if((enableUpnpStr != null) && (enableUpnpStr.equals("1"))) {
                    enableUpnp = true;
                }
                // While the write lock is held, checkInit() on other threads waits, for up to one
                // second, until nativeInit has returned and mStarted is set.
                mInitSemaphore.writeLock().lock();
                mStarted = MediaControlResult.check(tm_nmc_common_j.nativeInit(cmdLineArgs, !startServer, enableUpnp));
                mInitSemaphore.writeLock().unlock();


                Log.d(TAG, "nativeInit => " + MediaControlResult.getLastResult());
                if (mStarted) {
                    // The user agent is sent to the engine by ioctl after init, not on the command
                    // line, so restart() does not send it again.
                    if (mcSettings != null && mcSettings.getUserAgent() != null)
                        ioCtl("SetNMCUserAgent " + mcSettings.getUserAgent());
                    // Listeners may be added before start(), so native state callbacks are turned
                    // on after init whenever any listener is registered.
                    if(!mStateListenerMap.isEmpty())
                        tm_nmc_common_j.enableStateCallback();
                    mSavedStartServer = startServer;
                    // The saved map is reused and cleared on a later successful start, so keys
                    // missing from the new start do not survive from the old one.
                    if(mSavedSettings == null) {
                        mSavedSettings = new HashMap<Object, String>();
                    }
                    else {
                        mSavedSettings.clear();
                    }
                    for(Object settingsKey : RESTART_SETTINGS) {
                        if(allSettings.containsKey(settingsKey)) {
                            mSavedSettings.put(settingsKey, allSettings.get(settingsKey));
                        }
                    }
                    Log.i(TAG, "Saved settings : " + mSavedSettings);

                    // Kept so restart() can hand the same context to the Wi-Fi monitor.
                    mSavedContext = hostContext;
                    // register a listener which tracks the run state of the engine.
                    if (mListener == null) setupRunStateListener();
                    String nmcVersion = MediaControl.getVersion();
                    Log.d(TAG, "NMC started. Version: " + nmcVersion);

                    String nmcVersionLong = MediaControl.getVersionLong();
                    Log.d(TAG, "NMC started. Version Long: " + nmcVersionLong);

                    // The Wi-Fi monitor, the cast service and the DIAL listeners are started only
                    // after a successful init; stop() shuts them down in the same block.
                    PlatformUtils.instance().startWifiMonitor(hostContext);

                    // The user agent doubles as the device model name; with no settings it is
                    // null.
                    final String devModelName = mcSettings!=null ? mcSettings.getUserAgent() : null;
                    // A new GoogleCastService is made on each successful init; restart() starts
                    // this same instance again, without making a new one.
                    mGoogleCastService = new GoogleCastService(hostContext, devModelName);
                    mGoogleCastService.startService();

                    registerDialDevicesChangedListener();
                }
            }
        }

        // True both for a fresh successful start and when the engine was already started.
        return mStarted;
    }

    /**
     * Kept from start(), so restart() builds its command line with the same executable path.
     */
    private String mSavedExePath;
    /**
     * Whether the last start included the local server; restart() passes its negation to
     * nativeInit, as start() did.
     */
    private boolean mSavedStartServer;
    private GoogleCastService mGoogleCastService;

    @Override
    public void stop() {
        stop(false);
    }

    /**
     * restartFlag true keeps the local server objects for restart(); false destroys every wrapped
     * server in mMediaServers and forgets the unwrapped one, so the next start installs again.
     */
    protected void stop(boolean restartFlag) {
        synchronized(LOCK) {
            // Teardown runs only for a started engine; either way the call then waits in
            // waitUntilStopped().
            if (mStarted) {
                mStarted = false;
                mRunning = false;
                mGoogleCastService.stopService();
                unregisterDialDevicesChangedListener();

                if(!restartFlag) {
                    // getMediaServer() creates a wrapper when none exists for the current
                    // TraceMode, so this lookup can add an entry that the loop below then
                    // destroys.
                    LocalServer localServer = getMediaServer();
                    if (localServer != null) {
                        // Destroy all the local servers
                        for (LocalServer lserver : mMediaServers.values()) {
                            lserver.destroy();
                        }
                        mMediaServerInstalled = false;
                        mMediaServer = null;
                        mMediaServers.clear();
                    }
                }

                Log.d(TAG, "Wifi Monitor Stopped");
                // Order: the cast service and DIAL listeners stop first, then the Wi-Fi monitor,
                // then nativeExit; contexts are invalidated only after nativeExit has returned.
                PlatformUtils.instance().stopWifiMonitor();

                Log.d(TAG, "nativeExit() called");
                int ret = tm_nmc_common_j.nativeExit();
                Log.d(TAG, "nativeExit() returned: " + ret);

                ContextBaseImpl.invalidateAllContexts();
                Log.d(TAG, "Receiver for Connection Status Unregistered");
            }
        }
        // Called outside LOCK, so the run-state listener, which uses mRunStateLock, can still
        // deliver STOPPED while this thread waits.
        waitUntilStopped();
    }

    @Override
    public boolean restart() {
        // stop(true) keeps the local servers; a fixed 5000 ms sleep then passes before the engine
        // is initialised again.
        stop(true);

        ThreadUtils.sleep(5000);

        synchronized(LOCK) {
            // Without a previous successful start there is nothing to rebuild: POWER_DOWN is
            // recorded and false returned, even though the engine has already been stopped.
            if(mSavedSettings == null) {
                MediaControlResult.setLastResult(MediaControlResult.POWER_DOWN);
                return false;
            }

            String cmdLineArgs = getStartupArgs(mSavedExePath, mSavedSettings);

            // The flags are reset, so a later waitUntilStopped() waits for a fresh report from the
            // listener.
            mStopped = false;
            mRunning = false;
            mError = false;

            Log.d(TAG, "restart cmdLineArgs= " + cmdLineArgs);
            // The third argument is always false here, whatever DISABLE_PROXY_SERVER was at
            // start(); the user agent is not sent again.
            mStarted = MediaControlResult.check(tm_nmc_common_j.nativeInit(cmdLineArgs, !mSavedStartServer, false));

            Log.d(TAG, "restart nativeInit => " + MediaControlResult.getLastResult());
            if(mStarted) {
                if(!mStateListenerMap.isEmpty())
                    tm_nmc_common_j.enableStateCallback();
                PlatformUtils.instance().startWifiMonitor(mSavedContext);

                // Restarts the cast service instance made by the first successful start().
                mGoogleCastService.startService();
                registerDialDevicesChangedListener();
            } else {
                // On failure mStopped is set, so a later waitUntilStopped() returns at once.
                mStopped = true;
            }
            return mStarted;
        }
    }

    /**
     * Waits at most one second for the read lock, which is held back only while start() holds the
     * write lock around nativeInit. A timeout or an interrupt gives false without recording a
     * result code; otherwise it returns mStarted and records POWER_DOWN when not started.
     */
    private boolean checkInit() {
        boolean ret = false;

        try
        {
            if(!mInitSemaphore.readLock().tryLock(1, TimeUnit.SECONDS))
            {
                Log.e(TAG, "Avoid creating context object on run state listener, checkInit timed out, state unknown");
            }
            else
            {
                if (!mStarted) {
                    Log.w(TAG, "Media Control is not started");
                    MediaControlResult.setLastResult(MediaControlResult.POWER_DOWN);
                }
                ret = mStarted;
                mInitSemaphore.readLock().unlock();
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return ret;
    }


    @Override
    public void addStateListener(final MediaControlStatusListener listener) {
        // Loads native code because listeners may be registered before start(); each call builds
        // two native adapters for the listener.
        loadLibrary();
        tm_nmc_stateListenerInterface l = new tm_nmc_stateListenerInterface() {
            @Override
            public void stateCallback(String state, String value) {
                // Native state names map to listener methods: ("NMCRunState", value) becomes
                // onRunStateChanged(RunState.toRunState(value)); unknown names are only logged.
                if ("NMCRunState" .equals(state))
                    listener.onRunStateChanged(MediaControl.RunState.toRunState(value));
                else if ("NMCNetworkChange" .equals(state))
                    listener.onNetworkConfigurationChanged();
                else if ("NMCCriticalError" .equals(state))
                    listener.onCriticalError(value);
                else if ("NMCRestartPending" .equals(state))
                    listener.onRestartPending(value);
                else
                    Log.e(TAG, "Unknown NMC state callback: " + state + ".");
            }
        };
        // Emptiness is read before the insert, so native callbacks are turned on only when the
        // first listener arrives. Adding the same listener twice replaces its map entry and
        // registers a further native adapter.
        boolean empty = mStateListenerMap.isEmpty();
        mStateListenerMap.put(listener, l);
        tm_nmc_common_j.registerStateListener(l);
        if(empty)
            tm_nmc_common_j.enableStateCallback();
        tm_nmc_twonkyLibStatusListenerInterface s = new tm_nmc_twonkyLibStatusListenerInterface() {
            @Override
            public void libStatusCallback(int state) {
                // Only state 1 reaches the listener, as a critical error with a fixed message; the
                // two other values checked are only logged, and any other value is ignored.
                if( 65537 == state )
                    Log.v(TAG, "libStatusCallback TWONKYLIB_STOPPED");
                else if( 65536 == state )
                    Log.v(TAG, "libStatusCallback TWONKYLIB_STARTED");
                else if( 1 == state ) {
                    Log.e(TAG, "libStatusCallback TWONKYLIB_ERROR");
                    listener.onCriticalError("Twonky Error");
                }

            }
        };
        mTwonkyLibListenerMap.put(listener, s);
        tm_nmc_common_j.registerTwonkyLibListener(s);
    }

    @Override
    public void removeStateListener(final MediaControlStatusListener listener) {
        // Native state callbacks are turned off when the last state adapter is removed; a listener
        // that was never added changes nothing.
        tm_nmc_stateListenerInterface l = mStateListenerMap.remove(listener);
        if (l != null) {
            tm_nmc_common_j.unregisterStateListener(l);
            if(mStateListenerMap.isEmpty())
                tm_nmc_common_j.disableStateCallback();
        }
        tm_nmc_twonkyLibStatusListenerInterface s = mTwonkyLibListenerMap.remove(listener);
        if (s != null) {
            tm_nmc_common_j.unregisterTwonkyLibListener(s);
        }
    }

    @Override
    public RendererContext createRendererContext() {
        // Returns null when the engine has not started or startup is still running past the
        // checkInit() timeout.
        if (!checkInit())
            return null;
        RendererContextImpl context = RendererContextImpl.createRendererContext();
        // The implementation gets its wrapped form through setThis() only when both objects exist;
        // the caller always receives the wrapped form, or null.
        RendererContext wrappedContext = (RendererContext)TraceMode.wrap(context, "RendererContext");

        // Once the wrapped RendererContext has been created, pass the pointer around.
        if (context != null && wrappedContext != null) {
            context.setThis(wrappedContext);
        }
        return wrappedContext;
    }

    @Override
    public ServerContext createServerContext() {
        if (!checkInit())
            return null;
        ServerContextImpl context = ServerContextImpl.createServerContext();
        // Same wrapping as createRendererContext(), for server contexts.
        ServerContext wrappedContext = (ServerContext)TraceMode.wrap(context, "ServerContext");

        // Once the wrapped ServerContext has been created, pass the pointer around.
        if (context != null && wrappedContext != null) {
            context.setThis(wrappedContext);
        }
        return wrappedContext;
    }

    @Override
    public LocalServer getMediaServer() {
    	// Get the right LocalServer for the required TraceMode
    	LocalServer localServer = mMediaServers.get(TraceMode.getTraceMode());

    	// If the local server is null, it has to be created and put in the map
    	if ( localServer == null) {
    		// One wrapper per TraceMode is cached in mMediaServers, all around the same unwrapped
    		// mMediaServer; setThis() points at the wrapper created most recently.
    		if ( mMediaServer == null) {
    			mMediaServer = new TwonkyLocalServerImpl(this);
    		}
    		localServer = (LocalServer)TraceMode.wrap(mMediaServer, "TwonkyLocalServer");
    		mMediaServers.put(TraceMode.getTraceMode(), localServer);
    		mMediaServer.setThis(localServer);
    	}
    	return localServer;
    }

    @WorkerThread @Override
    public DMHelper getDMHelper(Object hostContext) {
        // Annotated for worker threads; returns whatever DMHelperImpl.getInstance provides for
        // this context.
        return DMHelperImpl.getInstance(hostContext);
    }

    @WorkerThread @Override
    public DMHelper getDMHelper(Object hostContext, DownloadNotificationListener notificationListener) {
        return DMHelperImpl.getInstance(hostContext, notificationListener);
    }

    @Override
    public String ioCtl(String key, String devNull) {
        // Sends the key through the server-control ioctl bridge into a reply holder. A null or
        // empty reply, including one left by a failed call, yields devNull; the result code is
        // only recorded by MediaControlResult.check.
        loadLibrary();
        tm_string_class_j valueStr = new tm_string_class_j(null);
        MediaControlResult.check(tm_dms_cp_j.tm_dmscp_ioctl_jni(0, key, 0, valueStr));
        return (valueStr.Value == null || valueStr.Value.length() == 0) ? devNull : valueStr.Value;
    }

    @Override
    public int ioCtl(String key, int devNull) {
        loadLibrary();
        // Parses a decimal reply: "42" gives 42, while "abc" logs a warning and gives devNull.
        int value;
        tm_string_class_j valueStr = new tm_string_class_j(null);
        MediaControlResult.check(tm_dms_cp_j.tm_dmscp_ioctl_jni(0, key, 0, valueStr));
        if (valueStr.Value == null || valueStr.Value.length() == 0) {
            value = devNull;
        } else {
            try {
                value = Integer.parseInt(valueStr.Value);
            } catch (Exception e) {
                Log.w(TAG, "ioCtl(" + key + ") returned a non-integer value: " + valueStr.Value);
                value = devNull;
            }
        }
        return value;
    }

    @Override
    public boolean ioCtl(String command){
        boolean flag = false;
        loadLibrary();
        // A null or empty command records INVALID_PARAM without a native call; the reply text is
        // dropped and only success is returned.
        if(!TextUtils.isEmpty(command)) {
            tm_string_class_j valueStr = new tm_string_class_j(null);
            flag = MediaControlResult.check(tm_dms_cp_j.tm_dmscp_ioctl_jni(0, command, 0, valueStr));
        }
        else {
            MediaControlResult.setLastResult(MediaControlResult.INVALID_PARAM);
        }

        return flag;
    }

    @Override
    public AsyncOperation ioCtlAsync(String command, AsyncListener<? super String> listener, long timeout) {
        loadLibrary();
        // The handler serves as the native callback, and its id holder receives the operation id.
        // If the native call fails, the handler is released and null returned; otherwise wrap()
        // gives the caller's operation handle.
        AsyncHandler.IdentityHandler<String> handler = new AsyncHandler.IdentityHandler<String>(listener);
        boolean success = MediaControlResult.check(
                tm_dms_cp_j.tm_dmscp_ioctl_async_jni(0, command, handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) handler.release();
        return success ? handler.wrap() : null;
    }

    @Override
    public AsyncOperation ioCtlIntAsync(String command, AsyncListener<? super Integer> listener, long timeout) {
        loadLibrary();
        // Same as ioCtlAsync, but the handler converts the string reply to an Integer for the
        // listener.
        AsyncHandler.StringToIntHandler handler = new AsyncHandler.StringToIntHandler(listener);
        boolean success = MediaControlResult.check(
                tm_dms_cp_j.tm_dmscp_ioctl_async_jni(0, command, handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
        if (!success) handler.release();
        return success ? handler.wrap() : null;
    }

    @Override
    public String getVersion() {
        // Returns null when the engine gives no version text.
        return ioCtl("GetNMCVersion", null);
    }

    @Override
    public String getVersionLong() {
        return ioCtl("GetNMCVersion long", null);
    }

    @Override
    public String getOption(String name) {
        // Reads one ini property by name; null when the reply is empty.
        return ioCtl("GetIniProperty " + name, null);
    }

    @Override
    public boolean setOption(String key, String value) {
        // A null key fails without recording a result. The trimmed key is tried as a
        // LocalServerOption constant name, so " IP " matches IP; any other name falls through to
        // RPC with the untrimmed key.
        if(key==null)
            return false;

        String trimmedKey = key.trim();
        // Check first if the key matches one known server property
        try {
            LocalServerOption localServerOption = LocalServerOption.valueOf(trimmedKey);
            // If the key matches the server property, set it through the server
            if ( localServerOption != null) {
                boolean isSet = setOption(localServerOption, value);
                return isSet;
            }
        } catch (IllegalArgumentException e) {
            Log.v(TAG, "Cannot parse as valid local server option ", e);
            Log.v(TAG, "Trying it anyway");
        }

        return setOptionWithRpc(key, value);
    }

    protected boolean setOptionWithRpc(String propertyName, String propertyValue) {
        // Set the local server option
        Log.d(TAG, "Setting server option: " + propertyName + "=" + propertyValue + ".");
        // Builds the request text set_option?name=value; a null reply is recorded as FAILED with
        // the request text in the log.
        String result = TwonkyLocalServer.invokeRpc("set_option?" + propertyName + "=" + propertyValue);
        if (result == null) {
            setError(MediaControlResult.FAILED, "Error invoking RPC command "
                      + '"' + "set_option?" + propertyName + "=" + propertyValue + '"' + ".");
        }
        return result != null;
    }

    @Override
    public boolean setOption(LocalServerOption opt, String value) {
        // Uses the running local server when there is one, otherwise RPC with the option's
        // toString(); getMediaServer() may create a wrapper along the way.
        if (opt == null)
            return false;
        if ( getMediaServer() == null || !getMediaServer().isRunning() )
            return setOptionWithRpc(opt.toString(), value);
        return getMediaServer().setOption(opt, value);
    }

    protected void setError(MediaControlResult err, String description) {
        // Records the result code and logs it, adding the description only when it is not empty.
        MediaControlResult.setLastResult(err);
        Log.w(TAG, !TextUtils.isEmpty(description) ? err + ": " + description : err.toString());
    }

    @Override
    public MediaControl.RunState getRunState() {
        // The run state is parsed from the engine's text reply; an empty reply passes null to
        // toRunState.
        return MediaControl.RunState.toRunState(ioCtl("GetNMCRunState", null));
    }

    @Override
    public boolean checkNetworkInterfaces() {
        return ioCtl("CheckNetworkInterfaces");
    }

    @Override
    public boolean notifyNetworkChange() {
        return ioCtl("NotifyNetworkChange");
    }

    @Override
    public void notifyNetworkConnectionChange(boolean isConnected) {
        // Dispatches to two public hooks whose bodies in this class are empty.
        if(isConnected)
            onNetworkConnectionRestored();
        else
            onNetworkConnectionLost();
    }

    @Override
    public boolean checkDeviceAliveStatus(String udn, String searchTarget, boolean ssdpSearch, tm_int64_class_j lastSeen, tm_boolean_class_j alive) {
        // The engine fills the lastSeen and alive holders; the boolean only reports whether the
        // call succeeded.
        return MediaControlResult.check(tm_nmc_common_j.tm_nmc_check_device_alive_status_jni(udn, searchTarget, ssdpSearch, lastSeen, alive));
    }

    public void onNetworkConnectionLost()
    {
    }

    public void onNetworkConnectionRestored()
    {
    }

    @Override
    public void addEventListener(MediaControl.MediaControlEventListener listener) {
        // Observers are stored only while the DTCP proxy exists, since it is their only event
        // source.
        if(mDtcpListener != null) {
            mObservers.add(listener);
        }
    }

    @Override
    public void removeEventListener(MediaControl.MediaControlEventListener listener) {
        if(mDtcpListener != null) {
            mObservers.remove(listener);
        }
    }

    @Override
    public MediaControl.DTCPUActivationStatus getDTCPActivationStatus() {
        MediaControl.DTCPUActivationStatus ret = null;
        // Asks the wrapper for an integer status and maps it with parseInt; null when DTCP is
        // absent, reflection fails or the wrapper returns null.
        if(dtcpWrapperClass != null && mDTCPWrapperObj != null) {
            try {
                final Method getActivationStatusMethod = dtcpWrapperClass.getMethod("getActivationStatus");
                Integer intValue = (Integer)getActivationStatusMethod.invoke(mDTCPWrapperObj);
                if(intValue != null) {
                    ret = MediaControl.DTCPUActivationStatus.parseInt(intValue);
                }
            } catch (Exception e) {
                Log.e(TAG, "DTCP can't find method", e);
            }
        }
        else {
            Log.e(TAG, "DTCP is not initialized");
            ret = null;
        }
        return ret;
    }

    @Override
    public MediaControlResult fetchDTCPActivationURL() {
        MediaControlResult result = MediaControlResult.FAILED;
        if(dtcpWrapperClass != null && mDTCPWrapperObj != null) {
            try {
                final Method fetchDTCPActivationURLMethod = dtcpWrapperClass.getMethod("fetchDTCPActivationURL");
                Integer intValue = (Integer)fetchDTCPActivationURLMethod.invoke(mDTCPWrapperObj);
                // Only a wrapper return of 0 counts as SUCCESS; any other value, null or an
                // exception leaves FAILED.
                if(intValue != null && intValue == 0) {
                    result = MediaControlResult.SUCCESS;
                }
            } catch (Exception e) {
                Log.e(TAG, "DTCP can't find method", e);
            }
        }
        else {
            Log.e(TAG, "DTCP is not initialized");
        }

        return result;
    }

    @Override
    public void rescan() {
        // The ioctl result is recorded but not returned.
        ioCtl("NMCRescan");
    }

    @Override
    public void showDialDevicesAsRenderers(boolean showDialDevice) {
        final tm_string_class_j valueStr = new tm_string_class_j(null);
        // Sends "enable" or "disable" through the renderer ioctl bridge; the outcome is only
        // logged.
        final String param = showDialDevice ? "enable" : "disable";
        int result = tm_dmr_cp_j
                .tm_dmrcp_ioctl_jni(0, "DMRShowDialDevices " + param, 0, valueStr);

        Log.d(TAG, (MediaControlResult.check(result) ? "succeeded" : "failed") + " to " + param
                + " DIAL support in renderer list");
    }

    @Override
    public boolean dialDevicesShownAsRenderers() {
        final tm_string_class_j valueStr = new tm_string_class_j(null);
        int result = tm_dmr_cp_j.tm_dmrcp_ioctl_jni(0, "DMRShowDialDevices state", 0, valueStr);
        // True only when the call succeeds and the reply is exactly "enabled".
        return MediaControlResult.check(result)
                && valueStr.Value != null
                && valueStr.Value.equals("enabled");
    }

    @Override
    public List<DialDevice> getDialDevices() {
        DialDevice[] devices = tm_dial_cp_j.tm_dial_get_dial_devices_jni();
        // A null native array becomes null; otherwise the list is a fixed-size view of that array.
        return devices == null ? null : Arrays.asList(devices);
    }

    @Override
    public DialAppStatus getDialApplicationStatus(String app, String device) {
        final tm_boolean_class_j installed = new tm_boolean_class_j(false);
        final tm_boolean_class_j running = new tm_boolean_class_j(false);

        // After success: installed and running gives RUNNING, installed only gives INSTALLED,
        // anything else NOT_INSTALLED, including running without installed; a failed call gives
        // ERROR.
        return MediaControlResult.check(tm_dial_cp_j.tm_dial_is_app_installed_jni(app, device, installed, running))
               ? installed.Value && running.Value ? DialAppStatus.RUNNING
                       : installed.Value ? DialAppStatus.INSTALLED : DialAppStatus.NOT_INSTALLED
               : DialAppStatus.ERROR;
    }

    @Override
    public boolean launchDialApplication(String app, String device, String data) {
        // Success is judged only from the native result code.
        return MediaControlResult.check(tm_dial_cp_j.tm_dial_launc_dial_app_jni(app, device, data));
    }

    @Override
    public void addDialDeviceListChangeListener(DialDeviceListChangeListener listener) {
        synchronized (mDialDeviceListeners) {
            mDialDeviceListeners.add(listener);
        }
    }

    @Override
    public void removeDialDeviceListChangeListener(DialDeviceListChangeListener listener) {
        synchronized (mDialDeviceListeners) {
            mDialDeviceListeners.remove(listener);
        }
    }

    private void registerDialDevicesChangedListener() {
        // The Java callback is registered with the common layer before the DIAL layer starts
        // reporting changes; unregistering removes them in the reverse order.
        tm_nmc_common_j.registerDialDevicesChangedListener(mNmcDialDevicesListener);
        tm_dial_cp_j.tm_dial_register_devices_change_listener_jni();
    }

    private void unregisterDialDevicesChangedListener() {
        tm_dial_cp_j.tm_dial_unregister_devices_change_listener_jni();
        tm_nmc_common_j.unregisterDialDevicesChangedListener(mNmcDialDevicesListener);
    }

    @Override
    public boolean isRendererPlaysAll() {
        final tm_string_class_j valueStr = new tm_string_class_j(null);
        int result = tm_dmr_cp_j.tm_dmrcp_ioctl_jni(0, "DMRPlaysAll state", 0, valueStr);
        // Any successful non-null reply other than "disabled" counts as true, unlike
        // dialDevicesShownAsRenderers(), which needs exactly "enabled".
        return MediaControlResult.check(result)
                && valueStr.Value != null
                && !"disabled".equals(valueStr.Value);
    }

    @Override
    public boolean setRendererPlaysAll(boolean playAll) {
        tm_string_class_j valueStr = new tm_string_class_j(null);
        // Sends "enable" or "disable"; the reply text is ignored.
        int result = tm_dmr_cp_j.tm_dmrcp_ioctl_jni(0, "DMRPlaysAll " + (playAll ? "enable" : "disable"), 0, valueStr);
        return MediaControlResult.check(result);
    }

    @Override
    public SoapActionResponse invokeSoapAction(String url, String requestHeaders, String requestBody) {
        // Headers and body go out as UTF-8 bytes, or null. On success both response holders are
        // converted to strings; on failure the response carries only the error code.
        tm_byte_array_class_j soapResponseBody = new tm_byte_array_class_j(null);
        tm_byte_array_class_j soapResponseHeaders = new tm_byte_array_class_j(null);
        int soapError = tm_nmc_common_j.tm_nmc_invoke_soap_action(
                url,
                ContextBaseImpl.toNullOrUtf8Bytes(requestHeaders),
                ContextBaseImpl.toNullOrUtf8Bytes(requestBody),
                soapResponseBody,
                soapResponseHeaders);
        boolean success = MediaControlResult.check(soapError);
        SoapActionResponse response;
        if (success) {
            response = new SoapActionResponse(soapError, soapResponseHeaders.convertToString(), soapResponseBody.convertToString());
        } else {
            Log.e(TAG, "invokeSoapAction failed, err=" + soapError);
            response = new SoapActionResponse(soapError, null, null);
        }
        return response;
    }

    @Override
    public AsyncOperation invokeSoapActionAsync(
            String url, String requestHeaders, String requestBody,
            AsyncListener<? super SoapActionResponse> listener, long timeout) {
        // The handler builds a SoapActionResponse from the async reply; if the native call fails,
        // it is released and null is returned.
        AsyncHandler.ByteArrayToSoapActionResponseHandler handler = new AsyncHandler.ByteArrayToSoapActionResponseHandler(listener);
        int soapError = tm_nmc_common_j.tm_nmc_invoke_soap_action_async(
                url,
                ContextBaseImpl.toNullOrUtf8Bytes(requestHeaders),
                ContextBaseImpl.toNullOrUtf8Bytes(requestBody),
                handler,
                AsyncHandler.toInt(timeout),
                handler.getIdHolder());
        boolean success = MediaControlResult.check(soapError);
        if (!success) {
            Log.e(TAG, "invokeSoapActionAsync failed, err=" + soapError);
            handler.release();
        }
        return success ? handler.wrap() : null;
    }

    /** {@inheritDoc} */
    @Override
    public void setTransientSettings(Map<LocalServerOption, String> settings) {
        // Replaces the whole map, including the three empty defaults from the constructor; a null
        // map makes putAll throw after the old entries have already been cleared.
        mTransientSettings.clear();
        mTransientSettings.putAll(settings);
    }

    /** {@inheritDoc} */
    @Override
    public Map<LocalServerOption, String> getTransientSettings() {
          // Returns the internal map itself, so changes made by the caller affect the next
          // start().
          return mTransientSettings;
    }
}
