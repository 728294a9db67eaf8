/*
 * Keeps the engine's run state, options and user agent in static fields, with the run state
 * guarded by LOCK, and answers the engine's calls in plain Java. init reads the settings file's
 * key=value lines, lets the command line's -name "value" pairs override them, and starts the local
 * media server (unless noServer is set) and the renderer discovery. State and library-status
 * callbacks then go out in order on one callback thread, and only while state callbacks are
 * enabled. Each asynchronous call gets its id at once and runs its Work on a pooled thread.
 * AsyncCall.finish hands its listener at most one outcome, from whichever of result, timeout or
 * cancelAsync comes first.
 */
package com.pv.nmc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native DLNA engine (the library's JNI part, which can't be had): its run state
 * and options, its state callbacks into Java, and its asynchronous calls. nativeInit starts the
 * local media server ({@link StandInMediaServer}) and the renderer control point's discovery
 * ({@link StandInRenderers}); nativeExit stops them. The natives of {@link tm_nmc_common_j} reach it
 * through the Robolectric shadow standin.shadows.ShadowTmNmcCommonJ.
 */
public final class StandInEngine {

    /**
     * A fixed text that GetNMCVersion and version() both hand out; it is not read from any
     * library.
     */
    static final String VERSION = "stand-in 1.0";

    private static final Pattern OPTION = Pattern.compile(" -(\\S+) \"([^\"]*)\"");

    private static final Object LOCK = new Object();
    private static String sRunState = "Stopped";
    private static volatile boolean sStateCallbackEnabled;
    private static final Map<String, String> sOptions = new ConcurrentHashMap<String, String>();
    private static volatile String sUserAgent = "stand-in";

    /** State callbacks, in order, off the caller's thread. */
    private static final ExecutorService sCallbacks = Executors.newSingleThreadExecutor(daemon("NMC-callbacks"));
    /** Asynchronous calls. */
    private static final ExecutorService sWorkers = Executors.newCachedThreadPool(daemon("NMC-async"));
    private static final ScheduledExecutorService sTimers = Executors.newSingleThreadScheduledExecutor(daemon("NMC-timers"));
    private static final AtomicInteger sNextAsyncId = new AtomicInteger(1);
    private static final Map<Integer, AsyncCall> sAsyncCalls = new ConcurrentHashMap<Integer, AsyncCall>();

    private StandInEngine() {
    }

    // ---- start and stop ----

    /**
     * Starts the engine from its command line ("exe -name \"value\" ..."), after the options of the
     * startup settings file the command line names (-ininame). Without noServer the local media
     * server starts too.
     */
    public static int init(String commandLine, boolean noServer) {
        synchronized (LOCK) {
            if ("Running".equals(sRunState)) {
                return tm_nmc_common_j.CP_ERR_DUPLICATE;
            }
            Map<String, String> options = new LinkedHashMap<String, String>();
            Matcher m = OPTION.matcher(commandLine == null ? "" : commandLine);
            while (m.find()) {
                options.put(m.group(1), m.group(2));
            }
            sOptions.clear();
            String ini = options.get("ininame");
            if (ini != null) {
                sOptions.putAll(readSettingsFile(new File(ini)));
            }
            sOptions.putAll(options);
            if (!noServer) {
                int result = StandInMediaServer.start(sOptions);
                if (result != tm_nmc_common_j.CP_ERR_NO_ERROR) {
                    return result;
                }
            }
            StandInRenderers.start();
            sRunState = "Running";
        }
        postState("NMCRunState", "Running");
        if (!noServer) {
            postLibStatus(65536);
        }
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    public static int exit() {
        boolean serverWasRunning;
        synchronized (LOCK) {
            if (!"Running".equals(sRunState)) {
                return tm_nmc_common_j.CP_ERR_POWER_DOWN;
            }
            StandInRenderers.stop();
            serverWasRunning = StandInMediaServer.isRunning();
            StandInMediaServer.stop();
            tm_dms_cp_j.closeAllContexts();
            tm_dmr_cp_j.closeAllContexts();
            sRunState = "Stopped";
        }
        if (serverWasRunning) {
            postLibStatus(65537);
        }
        postState("NMCRunState", "Stopped");
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    static boolean isRunning() {
        synchronized (LOCK) {
            return "Running".equals(sRunState);
        }
    }

    /** "key=value" lines; "#" starts a comment line. */
    private static Map<String, String> readSettingsFile(File file) {
        Map<String, String> settings = new LinkedHashMap<String, String>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (!line.startsWith("#") && eq > 0) {
                    settings.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            // no startup settings: the command line alone counts
        }
        return settings;
    }

    // ---- options and global ioctls ----

    static String getOption(String name) {
        String value = sOptions.get(name);
        return value == null ? "" : value;
    }

    static void setOption(String name, String value) {
        sOptions.put(name, value);
    }

    static Map<String, String> options() {
        return sOptions;
    }

    static String userAgent() {
        return sUserAgent;
    }

    /** The engine's own ioctls (context 0). */
    static int ioctl(String command, com.pv.types.tm_string_class_j value) {
        if (command == null || command.length() == 0) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        String name = command;
        String argument = "";
        int space = command.indexOf(' ');
        if (space > 0) {
            name = command.substring(0, space);
            argument = command.substring(space + 1).trim();
        }
        switch (name) {
        case "GetNMCRunState":
            synchronized (LOCK) {
                value.Value = sRunState;
            }
            return tm_nmc_common_j.CP_ERR_NO_ERROR;
        case "GetNMCVersion":
            value.Value = VERSION;
            return tm_nmc_common_j.CP_ERR_NO_ERROR;
        case "SetNMCUserAgent":
            sUserAgent = argument;
            return tm_nmc_common_j.CP_ERR_NO_ERROR;
        case "GetIniProperty":
            value.Value = getOption(argument);
            return tm_nmc_common_j.CP_ERR_NO_ERROR;
        case "GetServerAddresses":
            if (!StandInMediaServer.isRunning()) {
                return tm_nmc_common_j.CP_ERR_NOT_AVAILABLE;
            }
            value.Value = StandInMediaServer.address();
            return tm_nmc_common_j.CP_ERR_NO_ERROR;
        case "CheckNetworkInterfaces":
            return isRunning() ? tm_nmc_common_j.CP_ERR_NO_ERROR : tm_nmc_common_j.CP_ERR_POWER_DOWN;
        case "NotifyNetworkChange":
            if (!isRunning()) {
                return tm_nmc_common_j.CP_ERR_POWER_DOWN;
            }
            postState("NMCNetworkChange", "");
            StandInRenderers.rescan();
            return tm_nmc_common_j.CP_ERR_NO_ERROR;
        case "NMCRescan":
            if (!isRunning()) {
                return tm_nmc_common_j.CP_ERR_POWER_DOWN;
            }
            StandInRenderers.rescan();
            return tm_nmc_common_j.CP_ERR_NO_ERROR;
        default:
            // Every command name not listed above gives NOT_IMPLEMENTED here and changes nothing,
            // so any other ioctl the app sends has no effect.
            return tm_nmc_common_j.CP_ERR_NOT_IMPLEMENTED;
        }
    }

    // ---- the other natives of tm_nmc_common_j ----

    public static int version(com.pv.types.tm_string_class_j version) {
        version.Value = VERSION;
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    /** Waking a sleeping device (Wake-on-LAN) isn't something the stand-in can do. */
    public static int wakeUpDevice(int context) {
        return tm_nmc_common_j.CP_ERR_NOT_IMPLEMENTED;
    }

    /** Whether the device of this UDN (the local server or a renderer) is there, and since when. */
    public static int checkDeviceAlive(String udn, com.pv.types.tm_int64_class_j lastSeen,
            com.pv.types.tm_boolean_class_j alive) {
        if (udn == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        StandInRenderers.Renderer renderer = StandInRenderers.find(udn);
        if (renderer != null) {
            alive.Value = true;
            lastSeen.Value = renderer.mFoundAt;
        } else {
            alive.Value = udn.equals(StandInMediaServer.udn()) && StandInMediaServer.isRunning();
        }
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    /** Whether the device a context is at is still there. */
    public static int checkIsOnline(int context, com.pv.types.tm_boolean_class_j online) {
        String server = tm_dms_cp_j.deviceOf(context);
        String renderer = tm_dmr_cp_j.rendererOf(context);
        if (server == null && renderer == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        online.Value = server != null ? server.equals(StandInMediaServer.udn()) && StandInMediaServer.isRunning()
                : StandInRenderers.find(renderer) != null;
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    /** The local server makes no thumbnails, so none is found. */
    public static int bestThumbnail(int context, int thumbnailType, int maxSize, com.pv.types.tm_string_class_j uri,
            com.pv.types.tm_int32_class_j originalWidth, com.pv.types.tm_int32_class_j originalHeight,
            com.pv.types.tm_int32_class_j scaledWidth, com.pv.types.tm_int32_class_j scaledHeight) {
        // Every argument is ignored and the out-parameters are left as they were.
        // bestThumbnailAsync likewise hands its listener nulls with this NOT_FOUND code.
        return tm_nmc_common_j.CP_ERR_NOT_FOUND;
    }

    public static int bestThumbnailAsync(final int context, final int thumbnailType, final int maxSize,
            final tm_nmc_async_bestThumbnailListenerInterface listener, int timeout, com.pv.types.tm_int32_class_j asyncId) {
        return async(timeout, asyncId, new Work() {
            @Override
            public Object[] run() {
                return new Object[] {bestThumbnail(context, thumbnailType, maxSize, new com.pv.types.tm_string_class_j(null),
                        null, null, null, null), null};
            }
        }, new Delivery() {
            @Override
            public void deliver(int id, int resultCode, Object value) {
                if (listener != null) {
                    listener.resultCallback(context, id, null, null, null, resultCode);
                }
            }
        });
    }

    /** POSTs a SOAP request ("Name: value" header lines and body) and hands back the response. */
    public static int invokeSoapAction(String url, byte[] headerLines, byte[] body,
            com.pv.types.tm_byte_array_class_j responseBody, com.pv.types.tm_byte_array_class_j responseHeader) {
        if (url == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        StandInSoap.Response response = StandInSoap.post(url,
                headerLines == null ? null : new String(headerLines, StandardCharsets.UTF_8), body, StandInSoap.TIMEOUT_MILLIS);
        if (response == null) {
            return tm_nmc_common_j.CP_ERR_NO_RESPONSE;
        }
        responseBody.Value = response.mBody;
        responseHeader.Value = response.mHeader.getBytes(StandardCharsets.UTF_8);
        return response.resultCode();
    }

    /** As {@link #invokeSoapAction}; the result is {HTTP status, header bytes, body bytes}. */
    public static int invokeSoapActionAsync(final String url, final byte[] headerLines, final byte[] body,
            tm_nmc_async_resultListenerInterface<?> listener, final int timeout, com.pv.types.tm_int32_class_j asyncId) {
        if (url == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        return async(0, listener, timeout, asyncId, new Work() {
            @Override
            public Object[] run() {
                StandInSoap.Response response = StandInSoap.post(url,
                        headerLines == null ? null : new String(headerLines, StandardCharsets.UTF_8), body, timeout);
                if (response == null) {
                    return new Object[] {tm_nmc_common_j.CP_ERR_NO_RESPONSE, null};
                }
                return new Object[] {response.resultCode(), new Object[] {response.mStatus,
                        response.mHeader.getBytes(StandardCharsets.UTF_8), response.mBody}};
            }
        });
    }

    /** Whether two bookmarks are on the same device. */
    public static boolean isSameDevice(String bookmark1, String bookmark2) {
        return bookmark1 != null && bookmark2 != null && device(bookmark1).equals(device(bookmark2));
    }

    private static String device(String bookmark) {
        int comma = bookmark.indexOf(',');
        return comma < 0 ? bookmark : bookmark.substring(0, comma);
    }

    // ---- callbacks into Java ----

    public static void setStateCallbackEnabled(boolean enabled) {
        sStateCallbackEnabled = enabled;
    }

    private static void postState(final String key, final String value) {
        sCallbacks.execute(new Runnable() {
            @Override
            public void run() {
                if (sStateCallbackEnabled) {
                    tm_nmc_common_j.stateListenerCallback(key, value);
                }
            }
        });
    }

    private static void postLibStatus(final int status) {
        sCallbacks.execute(new Runnable() {
            @Override
            public void run() {
                tm_nmc_common_j.twonkyLibListenerCallback(status);
            }
        });
    }

    /** Runs a callback into Java off the caller's thread, in order with the engine's other callbacks. */
    static void post(Runnable callback) {
        sCallbacks.execute(callback);
    }

    // ---- asynchronous calls ----

    /** The work of an asynchronous call: its result code and value. */
    interface Work {
        Object[] run();
    }

    /** Hands an asynchronous call's outcome to its Java listener. */
    interface Delivery {
        void deliver(int asyncId, int resultCode, Object value);
    }

    private static final class AsyncCall {
        final int mId;
        final Delivery mDelivery;
        ScheduledFuture<?> mTimeout;
        boolean mDone;

        AsyncCall(int id, Delivery delivery) {
            mId = id;
            mDelivery = delivery;
        }

        /** Delivers the outcome, unless one was delivered already. */
        void finish(int resultCode, Object value) {
            synchronized (this) {
                if (mDone) {
                    return;
                }
                mDone = true;
                if (mTimeout != null) {
                    mTimeout.cancel(false);
                }
            }
            sAsyncCalls.remove(mId);
            mDelivery.deliver(mId, resultCode, value);
        }

        synchronized void setTimeout(int timeoutMillis) {
            if (mTimeout != null) {
                mTimeout.cancel(false);
                mTimeout = null;
            }
            if (timeoutMillis > 0 && !mDone) {
                mTimeout = sTimers.schedule(new Runnable() {
                    @Override
                    public void run() {
                        finish(tm_nmc_common_j.CP_ERR_TIMEOUT, null);
                    }
                }, timeoutMillis, TimeUnit.MILLISECONDS);
            }
        }
    }

    /** Starts an asynchronous call whose outcome goes to a result listener. */
    static <T> int async(final int context, final tm_nmc_async_resultListenerInterface<T> listener, int timeoutMillis,
            com.pv.types.tm_int32_class_j asyncId, Work work) {
        return async(timeoutMillis, asyncId, work, new Delivery() {
            @Override
            @SuppressWarnings("unchecked")
            public void deliver(int id, int resultCode, Object value) {
                if (listener != null) {
                    listener.resultCallback(context, id, (T) value, resultCode);
                }
            }
        });
    }

    /** Starts an asynchronous call; its id is written at once, its outcome delivered later. */
    static int async(int timeoutMillis, com.pv.types.tm_int32_class_j asyncId, final Work work, Delivery delivery) {
        final AsyncCall call = new AsyncCall(sNextAsyncId.getAndIncrement(), delivery);
        sAsyncCalls.put(call.mId, call);
        if (asyncId != null) {
            asyncId.Value = call.mId;
        }
        call.setTimeout(timeoutMillis);
        sWorkers.execute(new Runnable() {
            @Override
            public void run() {
                Object[] outcome;
                try {
                    outcome = work.run();
                } catch (RuntimeException e) {
                    outcome = new Object[] {tm_nmc_common_j.CP_ERR_FAILED, null};
                }
                call.finish((Integer) outcome[0], outcome[1]);
            }
        });
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    public static int cancelAsync(int asyncId) {
        AsyncCall call = sAsyncCalls.get(asyncId);
        if (call == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        call.finish(tm_nmc_common_j.CP_ERR_CANCELLED, null);
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    public static int setAsyncTimeout(int asyncId, int timeoutMillis) {
        AsyncCall call = sAsyncCalls.get(asyncId);
        if (call == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        call.setTimeout(timeoutMillis);
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    static java.util.concurrent.ThreadFactory daemon(final String name) {
        return new java.util.concurrent.ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
