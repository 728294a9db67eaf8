/*
 * Runs the Twonky MediaControl stack inside an Android service, registers local renderers, tracks
 * one beaming session per renderer bookmark with foreground notifications, and stops the stack
 * some time after the service is destroyed. onCreate reads the service's manifest metadata into
 * the @Configurable fields, cancels any pending shutdown, creates the handler and starts a
 * background task that installs the license and then calls setupTwonky. The lifecycle state, the
 * progress flags and the shutdown timer are static and guarded by sMediaControlLock; threads wait
 * on that lock and are woken when state or flags change. Renderer registrations in sLdmrMap and
 * sessions in mSessions are also static, each guarded by its own map. TwonkyServiceHandler carries
 * work onto the thread that created it: service start and stop, foreground notifications, renderer
 * registration and session starts.
 */
package com.pv.twonky.mediacontrol.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.util.Pair;

import com.pv.download.AnyDownloadItem;
import com.pv.download.AnyDownloadNotification;
import com.pv.download.DownloadNotificationListener;
import com.pv.twonky.downloadmanager.DMHelper;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localrenderer.LocalRendererAdapter;
import com.pv.twonky.localrenderer.android.AndroidLocalRenderers;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaControlSettings;
import com.pv.twonky.mediacontrol.MediaControlStatusAdapter;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.Metadata;
import com.pv.twonky.utils.PlatformUtils;
import com.pv.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Every field that must outlive one service instance is static, so a service recreated while the
 * stack is still running sees the same renderers, sessions and lifecycle state.
 */
public class TwonkyBaseService extends Service {
    private static final String TAG = TwonkyBaseService.class.getSimpleName();

    /**
     * Key used by every id-less overload and by the configuration-driven registration that the
     * REGISTER_LDMR message performs.
     */
    public static final String DEFAULT_RENDERER_ID = "default_renderer";

    /**
     * Unless the service metadata turns it on, no renderer is registered when the stack reports
     * RUNNING.
     */
    private static final boolean DEFAULT_SHOULD_START_DEFAULT_LDMR_AT_STARTUP = false;

    /**
     * Seconds the shutdown timer waits after onDestroy before MediaControl is stopped, unless
     * metadata overrides mShutdownWaitTime.
     */
    public static final Integer DEFAULT_WAIT_TIME_IN_SECONDS = 30;

    /**
     * Set by initDownloadManager and cleared in immediateShutdown only when its shutdown() call
     * reports success; otherwise the old helper is kept.
     */
    private static DMHelper sDMHelper = null;

    /**
     * Maps a renderer id to the renderer and its registration. Every access synchronizes on the
     * map itself, and immediateShutdown destroys every registration and empties it.
     */
    private static final Map<String, Pair<LocalRenderer,LocalRenderer.Registration>> sLdmrMap = new HashMap<>();
    /**
     * Monitor for sState, the three progress flags, sFailedReason and the shutdown timer.
     * waitForTwonkyToStart and the startup task wait on it, so every change that can end a wait
     * must notify it.
     */
    private static final Object sMediaControlLock = new Object();

    /**
     * At most one pending timer exists: onDestroy starts it only when this is null, onCreate
     * cancels it, and its onCancel callback resets it to null.
     */
    private static ShutdownTimer sMediaControlShutdownTimer = null;

    /**
     * Lifecycle state reported to callers, written through changeState or directly under
     * sMediaControlLock by the failure paths.
     */
    protected static volatile MediaControlInitState sState = MediaControlInitState.NOT_INITIALIZED;
    /**
     * True while restartTwonky's background MediaControl.restart() call runs; waiters keep waiting
     * and the startup task will not begin while it is set.
     */
    private static boolean sRestartInProgress = false;
    /**
     * True from the start of immediateShutdown until MediaControl.stop() returns; the startup task
     * polls this before it begins.
     */
    private static boolean sShutdownInProgress = false;
    /**
     * True while the background startup task is installing the license and calling setupTwonky, so
     * a second startup request does nothing.
     */
    private static boolean sStartupInProgress = false;
    /**
     * Reset to null when setupTwonky begins and set on license failure, on an unexpected setup
     * exception or on a critical MediaControl error.
     */
    private static String sFailedReason = null;

    /**
     * ConfigureUtil.configure in onCreate fills these fields from the service's manifest metadata
     * using each annotation's key; the initializers are the values in place before that call.
     */
    @Configurable("tsdk.renderer.friendlyName")
    protected String mRendererFriendlyName;
    @Configurable("tsdk.renderer.enable")
    protected Boolean mShouldStartLdrAtStartup = DEFAULT_SHOULD_START_DEFAULT_LDMR_AT_STARTUP;
    /**
     * Upper bound in seconds for waitForTwonkyToStart, converted to milliseconds there.
     */
    @Configurable("tsdk.startWaitTime")
    protected Long mHowManySecondsToWaitForTwonkyToStart = 60L;
    /**
     * Delay in seconds for each shutdown timer, including the ones restarted when
     * canShutdownTwonky refuses.
     */
    @Configurable("tsdk.shutdown.stopWaitTime")
    protected Integer mShutdownWaitTime = DEFAULT_WAIT_TIME_IN_SECONDS;
    /**
     * Chooses MediaControl.startWithServer over MediaControl.start in setupTwonky.
     */
    @Configurable("tsdk.server.enable")
    protected Boolean mShouldStartWithServer = true;
    /**
     * Honoured only when the server is also enabled; see shouldDoMediaRescanAtStartup.
     */
    @Configurable("tsdk.server.enableInitialScan")
    protected Boolean mShouldDoMediaRescanAtStartup = true;
    @Configurable("tsdk.renderer.public")
    protected Boolean mShouldMakeLocalRendererPublic = false;
    @Configurable("tsdk.renderer.enableAudio")
    protected Boolean mShouldLocalRendererSupportAudio = true;
    @Configurable("tsdk.renderer.enableVideo")
    protected Boolean mShouldLocalRendererSupportVideo = true;
    @Configurable("tsdk.renderer.enableImage")
    protected Boolean mShouldLocalRendererSupportImage = true;
    /**
     * File name handed to PlatformUtils.installLicense; a failure there leaves the state
     * LICENSE_MISSING.
     */
    @Configurable("tsdk.license.filename")
    protected String mLicenseFilename = "twonkySampleLicense.zip";
    @Configurable("tsdk.downloadmanager.enable")
    protected Boolean mShouldStartDownloadManager = false;
    /**
     * Passed to MediaControl.showDialDevicesAsRenderers after each successful start.
     */
    @Configurable("tsdk.renderer.showDialDevices")
    protected boolean mShouldShowDialDevicesAsRenderers = true;

    /**
     * Only some values end a wait in waitForTwonkyToStart: STARTED and FAILED once no progress
     * flag is set, and LICENSE_MISSING at once.
     */
    public enum MediaControlInitState {
        NOT_INITIALIZED,
        LICENSE_MISSING,
        LICENSE_INSTALLED,
        INITIALIZED,
        STARTED,
        FAILED,
        CLOSING,
        STOPPED
    }

    /**
     * Null until onCreate creates it, so the methods that post through it rely on onCreate having
     * run.
     */
    private TwonkyServiceHandler mTwonkyBaseServiceHandler = null;

    /**
     * Result captured when MediaControl failed to start and reset to null after a successful
     * start.
     */
    private MediaControlResult mStartupError = null;

    /**
     * Built during field initialization through the overridable getLocalBinder, so a subclass
     * override runs before the subclass's own field initializers.
     */
    private final IBinder mBinder = getLocalBinder();

    @Override
    public IBinder onBind(final Intent intent) {
        Log.v(TAG, "onBind()");
        return mBinder;
    }

    /**
     * Override point for a subclass binder; the result is built once, when the service object is
     * constructed.
     */
    protected IBinder getLocalBinder() {
        return new TwonkyBaseServiceBinder();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        Log.v(TAG, "Received start id: " + startId + ", intent: " + intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate()");
        super.onCreate();

        // The component is built from the runtime class, so a subclass's own manifest metadata is
        // the one read.
        ComponentName myService = new ComponentName(this, getClass());
        try {
            Bundle data = getPackageManager()
                    .getServiceInfo(myService, PackageManager.GET_META_DATA).metaData;
            // Configuration runs before the handler is created and the startup task is launched,
            // so startup sees the configured values; if the component lookup fails, the fields
            // keep their initializer values.
            ConfigureUtil.configure(getClass(), Service.class, data, this);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "exception", e);
        }

        // A new instance cancels the delayed shutdown left by the previous one, so a quick rebind
        // reuses the running stack instead of restarting it.
        synchronized (sMediaControlLock) {
            cancelMediaControlShutdownTimer();
        }

        // The handler binds to the looper of the thread running onCreate, so its messages run on
        // that thread.
        mTwonkyBaseServiceHandler = createHandler();

        // Startup is asynchronous; callers learn the outcome through waitForTwonkyToStart or
        // waitForTwonky.
        initializeInBackgroundThread();
    }

    @Override
    public void onDestroy() {
        // The stack is not stopped here; the timer defers immediateShutdown by mShutdownWaitTime
        // seconds, leaving room for onCreate to cancel it.
        super.onDestroy();
        Log.i(TAG, "Twonky service destroyed");
        startMediaControlShutdownTimer();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the task ends every beaming session but leaves the MediaControl stack running.
        Log.i(TAG, "task was killed, killing beaming sessions also");
        killAllSessions();
    }

    protected boolean shouldStartDownloadManager() {
        return mShouldStartDownloadManager;
    }

    protected boolean shouldStartLdmrAtStartup() {
        return mShouldStartLdrAtStartup;
    }

    protected long howManySecondsToWaitForTwonkyToStart() {
        return mHowManySecondsToWaitForTwonkyToStart;
    }

    protected String getLocalRendererFriendlyName() {
        return mRendererFriendlyName;
    }

    protected boolean shouldRendererSupportVideo() {
        return mShouldLocalRendererSupportVideo;
    }

    protected boolean shouldRendererSupportAudio() {
        return mShouldLocalRendererSupportAudio;
    }

    protected boolean shouldRendererSupportImage() {
        return mShouldLocalRendererSupportImage;
    }

    protected boolean shouldMakeLocalRendererPublic() {
        return mShouldMakeLocalRendererPublic;
    }

    protected String getLicenseName() {
        return mLicenseFilename;
    }

    /**
     * Needs both flags; with the server disabled this is false whatever
     * mShouldDoMediaRescanAtStartup holds.
     */
    protected boolean shouldDoMediaRescanAtStartup() {
        return shouldStartWithServer() && mShouldDoMediaRescanAtStartup;
    }

    protected boolean shouldShowDialDevicesAsRenderers() {
        return mShouldShowDialDevicesAsRenderers;
    }

    protected boolean shouldStartWithServer() {
        return mShouldStartWithServer;
    }

    protected Integer getShutdownWaitTime() {
        return mShutdownWaitTime;
    }

    /**
     * Override point for server settings passed to MediaControl.startWithServer.
     */
    protected LocalServerSettings getLocalServerSettings() {
        // use default settings
        return new LocalServerSettings(null, null, null);
    }

    /**
     * A new settings object is built on each call; REGISTER_LDMR also reads its user agent.
     */
    protected MediaControlSettings getMediaControlSettings() {
        // log level can be null
        return new MediaControlSettings(getLogLevels(), getLogSources());
    }

    /**
     * Log sources where logs are from
     * @return log sources
     */
    protected Collection<MediaControlSettings.LogSource> getLogSources() {
        return Collections.emptyList();
    }

    /**
     * Log level to use, null by default
     * @return log level
     */
    protected MediaControlSettings.LogLevel getLogLevels() {
        return null;
    }

    public Boolean isLocalRendererPublic() {
        return isLocalRendererPublic(DEFAULT_RENDERER_ID);
    }

    /**
     * False both when no registration exists under the id and when it exists but is not public.
     */
    public Boolean isLocalRendererPublic(final String id) {
        synchronized (sLdmrMap) {
            return sLdmrMap.get(id) != null && sLdmrMap.get(id).second.isPublic();
        }
    }


    /**
     * Blocks the calling thread for up to howManySecondsToWaitForTwonkyToStart seconds. It first
     * inspects MediaControl's run state to decide whether a new setup must be triggered, then
     * waits on sMediaControlLock until startup settles, fails or times out.
     */
    @WorkerThread
    public MediaControlInitState waitForTwonkyToStart() {
        Log.v(TAG, "waitForTwonkyToStart()");

        MediaControl.RunState rs = MediaControl.getRunState();
        Log.v(TAG, "Current run state: " + rs);
        if (rs != null) {
            switch (rs) {
                // Startup is already under way, so only the wait below is needed.
                case INITIALIZED:
                case INITIALIZING:
                case STARTING:
                    // these states are ok
                    Log.i(TAG, "Twonky is starting so no need to setup again, rs: " + rs);
                    break;
                case RUNNING:
                    // Marking STARTED here lets the wait loop below end at once when no progress
                    // flag is set.
                    changeState(MediaControlInitState.STARTED);
                    // the rest is in onTwonkyStarted
                    Log.i(TAG, "Twonky is already running, rs: " + rs);
                    break;
                case TERMINATING:
                    Log.i(TAG, "Twonky is terminating, calling setup");
                    // setUpTwonky posts SETUP_TWONKY; the startup task it launches first polls
                    // until any shutdown in progress has finished.
                    mTwonkyBaseServiceHandler.setUpTwonky();
                    break;
                case UNKNOWN:
                    Log.i(TAG, "Twonky is unknown state");
                    // An UNKNOWN run state returns FAILED immediately without waiting.
                    return MediaControlInitState.FAILED;
                case STOPPED:
                    Log.i(TAG, "Twonky is stopped");
                    mTwonkyBaseServiceHandler.setUpTwonky();
                    break;
                default:
                    // something went wrong ?!
                    Log.i(TAG, "Twonky is in bad state, restarting");
                    mTwonkyBaseServiceHandler.setUpTwonky();
                    break;
            }
        } else {
            Log.w(TAG, "No runstate");
            // A null run state is treated like STOPPED and triggers setup.
            mTwonkyBaseServiceHandler.setUpTwonky();
        }

        // now wait for the start
        long now = System.currentTimeMillis();
        // Deadline as wall-clock milliseconds; with the default 60 seconds, then = now + 60000.
        long waitTime = TimeUnit.SECONDS.toMillis(howManySecondsToWaitForTwonkyToStart());
        long then = now + waitTime;
        boolean bailOut = false;
        // Keeps waiting while the state is neither STARTED nor FAILED, or while a restart,
        // shutdown or startup is in progress, so a STARTED state during a restart still waits. The
        // loop ends on interrupt, at the deadline or when the license is missing.
        while ((getState() != MediaControlInitState.STARTED && getState() != MediaControlInitState.FAILED
                || isRestartingTwonky() || isShutdownInProgress() || isStartupInProgress()) && !bailOut
                && System.currentTimeMillis() < then &&
                getState() != MediaControlInitState.LICENSE_MISSING) {
            try {
                synchronized (sMediaControlLock) {
                    // Remaining time is recomputed on every pass because notify calls and spurious
                    // wakeups return from wait early.
                    long remaining = then - System.currentTimeMillis();
                    Log.v(TAG, "WAITING... " + remaining);
                    // wait(0) would block forever and a negative value throws
                    if (remaining > 0) {
                        // wait releases the lock so changeState and the other notifiers can take
                        // it and wake this thread.
                        sMediaControlLock.wait(remaining);
                    }
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "Wait interrupted", e);
                // An interrupt ends the loop; the state current at that point is returned.
                bailOut = true;
            }
        }

        // A restart still running when the loop exits, for example at the deadline, is reported as
        // FAILED even if the state reads STARTED.
        MediaControlInitState state = isRestartingTwonky() ? MediaControlInitState.FAILED : getState();
        return state;
    }

    public LocalRenderer getLocalRenderer() {
        return getLocalRenderer(DEFAULT_RENDERER_ID);
    }

    public LocalRenderer.Registration getLocalRendererRegistration() {
        return getLocalRendererRegistration(DEFAULT_RENDERER_ID);
    }

    public LocalRenderer.Registration getLocalRendererRegistration(final String id) {
        synchronized (sLdmrMap) {
            // Null when nothing is registered under the id.
            return sLdmrMap.get(id) != null ? sLdmrMap.get(id).second : null;
        }
    }

    public void setLocalRendererPublic(final boolean isPublic) {
        setLocalRendererPublic(isPublic, DEFAULT_RENDERER_ID);
    }

    public void setLocalRendererPublic(final boolean isPublic, final String id) {
        synchronized (sLdmrMap) {
            // set the public status
            if (sLdmrMap.get(id) != null) {
                // Does nothing when no renderer is registered under the id.
                sLdmrMap.get(id).second.setPublic(isPublic);
            }
        }
    }

    /**
     * Runs MediaControl.restart() on a background thread with sRestartInProgress set around it, so
     * waiters keep waiting and the startup task will not begin during the restart.
     */
    public void restartTwonky() {
        Log.v(TAG, "restartTwonky()");

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                synchronized (sMediaControlLock) {
                    sRestartInProgress = true;
                }
                MediaControl.restart();
                synchronized (sMediaControlLock) {
                    sRestartInProgress = false;
                    // Wakes every waiter to re-check its condition now that the restart flag is
                    // clear.
                    sMediaControlLock.notifyAll();
                }
                return null;
            }
        };

        // Above GINGERBREAD_MR1 plain execute() uses a serial executor, so the thread pool is
        // chosen to keep the restart from queuing behind other AsyncTasks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Starts at most one session per bookmark. If one already exists, its listener is replaced
     * only when that gives the session a better notification provider.
     */
    public void startBeamingSession(final Bookmark bookmark, final NotificationProvider provider) {
        Log.v(TAG, "startBeamingSession() " + bookmark);
        // Create and start the beaming session
        final NotificationProvider actualProvider;
        // A null provider falls back to getDefaultNotificationProvider, which is null in this
        // class, so such sessions post no notification.
        if (provider != null) {
            actualProvider = provider;
        } else {
            actualProvider = getDefaultNotificationProvider();
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(final Void... params) {
                // The session is built before the lock is taken, and the map is checked again
                // because another task may have inserted the same bookmark since the outer check;
                // in that case the new session is dropped without being started.
                final BeamingSession session = makeBeamingSession(bookmark, actualProvider);
                synchronized (mSessions) {
                    if (mSessions.containsKey(bookmark)) {
                        return null;
                    }
                    mSessions.put(bookmark, session);
                }
                Log.i(TAG, "starting new beaming session, bookmark: " + bookmark);
                // start() runs outside the lock so its callbacks can take mSessions themselves.
                session.start();
                return null;
            }
        };

        synchronized (mSessions) {
            if (!mSessions.containsKey(bookmark)) {
                // The background task repeats the containsKey check, since this check and the
                // task's insert are not one atomic step.
                task.execute();
            } else {
                Log.v(TAG, "Beaming session already existed for renderer with bookmark: " + bookmark);
                BeamingSession session = mSessions.get(bookmark);
                if (session != null && session.getListener() != null &&
                        session.getListener() instanceof BaseServiceBeamingSessionListener) {
                    NotificationProvider current = ((BaseServiceBeamingSessionListener) session.getListener()).provider;
                    // The listener is replaced when the new provider is non-null and the current
                    // one is null, or when the current is the default and the new one differs.
                    // With default D and custom P: current D, new P replaces; current P, new D
                    // keeps P; current P1, new P2 keeps P1.
                    if (actualProvider != null && (current == null ||
                            (current == getDefaultNotificationProvider() && actualProvider != getDefaultNotificationProvider()))) {
                        Log.i(TAG, "Updating session listener for session with bookmark: " + bookmark);
                        // current provider listener is not good so update with our listener
                        BaseServiceBeamingSessionListener listener = new BaseServiceBeamingSessionListener(actualProvider);
                        // The new listener gets the session's later events; a notification is
                        // built right away so the existing session shows the new provider without
                        // waiting for an update.
                        session.setListener(listener);
                        listener.createNotification(bookmark);
                    } else {
                        Log.v(TAG, "Didn't update session listener: current=" + current + " actual=" + actualProvider);
                    }

                }
            }
        }
    }

    /**
     * Override point for the session type; the listener it attaches links session events to
     * service start and stop and to notifications.
     */
    protected BeamingSession makeBeamingSession(final Bookmark bookmark, final NotificationProvider provider) {
        return new BeamingSession(bookmark, new BaseServiceBeamingSessionListener(provider));
    }

    /**
     * Override to give sessions a notification when callers pass no provider.
     */
    protected NotificationProvider getDefaultNotificationProvider() {
        return null;
    }

    /**
     * Reports a session once it is in the map, which happens on the background task, so a call
     * made right after startBeamingSession may still see false.
     */
    public boolean isBeaming(final Bookmark bm) {
        synchronized (mSessions) {
            return mSessions.containsKey(bm);
        }
    }

    @Nullable
    public BeamingSession getBeamingSession(final Bookmark bm) {
        synchronized (mSessions) {
            return mSessions.get(bm);
        }
    }

    public Boolean isRestartingTwonky() {
        synchronized (sMediaControlLock) {
            return sRestartInProgress;
        }
    }

    @Nullable
    public String getFailedReason() {
        // Null after setupTwonky begins until a failure records a reason.
        return sFailedReason;
    }

    /**
     * Asynchronous alternative to waitForTwonkyToStart, carried out by TwonkyInitializer with a
     * listener callback.
     */
    public void waitForTwonky(TwonkyInitializer.TwonkyInitializerListener listener) {
        new TwonkyInitializer(this, listener).waitForTwonky();
    }

    public Boolean isShutdownInProgress() {
        synchronized (sMediaControlLock) {
            return sShutdownInProgress;
        }
    }

    public MediaControlResult getStartupError() {
        // Returns UNKNOWN_ERROR whenever no failed start was recorded, including after a
        // successful start.
        return mStartupError == null ? MediaControlResult.UNKNOWN_ERROR : mStartupError;
    }

    /**
     * Null until the download manager has been initialized and after a successful shutdown.
     */
    public static DMHelper getDownloadHelper() {
        return sDMHelper;
    }

    /**
     * Registers and enables a renderer under an id. It returns false and leaves the existing entry
     * untouched when the id is taken, and throws for a null renderer.
     */
    public boolean registerLocalRenderer(String id, Context context, final LocalRenderer renderer,
                                         final String friendlyName, final boolean isPublic) {

        if (renderer == null) {
            throw new IllegalArgumentException("renderer cannot be null");
        }

        Log.v(TAG, "register renderer");

        synchronized (sLdmrMap) {
            // Checking and inserting under one lock keeps two callers from registering the same
            // id.
            if (sLdmrMap.containsKey(id)) {
                // if a renderer was already registered, no more
                Log.w(TAG, "LDMR was already registered with id " + id);
                return false;
            }

            // watch for the local renderer being detected to learn its bookmark,
            // so we know which renderer is beaming
            RendererContext rc = MediaControl.createRendererContext();
            // The renderer context watches for device detection to learn the bookmark of this
            // renderer; without it no beaming session is tied to the renderer's playback.
            if (rc != null) {
                rc.addRendererStatusListener(new RendererStatusAdapter() {
                    @Override
                    public void onRendererDetected(RendererContext context, final Bookmark bookmark) {
                        super.onRendererDetected(context, bookmark);
                        Log.v(TAG, "onRendererDetected " + bookmark);
                        // Only a device reporting itself as both local and internal counts as this
                        // renderer; missing metadata reads as false.
                        if (context.goBookmark(bookmark)) {
                            boolean isLocal = Metadata.asBoolean(context.extractMetadata
                                    (DeviceMetadata.IS_LOCAL_DEVICE, 0), false);
                            boolean isInternal = Metadata.asBoolean(context.extractMetadata
                                    (DeviceMetadata.IS_INTERNAL_DEVICE, 0), false);
                            if (isLocal && isInternal) {
                                Log.i(TAG,
                                        "adding renderer status listener for bookmark: "
                                                + bookmark);
                                // From now on, each PLAYING status of this renderer starts a
                                // beaming session for the detected bookmark.
                                renderer.
                                        addRendererListener(new MyRendererStatusListener(bookmark));
                                // The detection listener removes itself and closes the context
                                // after the first match, so a later detection adds no second
                                // status listener.
                                rc.removeRendererStatusListener(this);
                                rc.close();

                            }
                        }
                    }
                });
                Log.v(TAG, "renderer listener added");
            } else {
                Log.w(TAG, "renderer context was null");
            }

            LocalRenderer.Registration reg = renderer.createRegistration(friendlyName,
                    null, null, null,
                    null, null, true);
            // Registrations are made public only on request; otherwise their default public state
            // is kept.
            if (isPublic) {
                reg.setPublic(true);
            }
            // Enabled right away; disableEnabledLdmrs and enableLdmrById toggle this around stack
            // restarts.
            reg.enable();

            sLdmrMap.put(id, new Pair<>(renderer, reg));

            return true;
        }
    }

    public void unregisterLocalRenderer() {
        unregisterLocalRenderer(DEFAULT_RENDERER_ID);
    }

    /**
     * Destroys the registration and then removes the entry; an unknown id changes nothing.
     */
    public void unregisterLocalRenderer(final String id) {
        synchronized (sLdmrMap) {
            if (sLdmrMap.containsKey(id)) {
                Pair<LocalRenderer, LocalRenderer.Registration> pair = sLdmrMap.get(id);
                if (pair != null) {
                    pair.second.destroy();
                }
            }

            sLdmrMap.remove(id);
        }
    }

    public LocalRenderer getLocalRenderer(final String id) {
        synchronized (sLdmrMap) {
            Pair<LocalRenderer, LocalRenderer.Registration> rendererPair = sLdmrMap.get(id);
            return rendererPair != null ? rendererPair.first : null;
        }
    }

    /**
     * Builds an AndroidLocalRenderers from the configuration, passing the context to setActivity,
     * and registers it like the renderer overload.
     */
    public boolean registerLocalRenderer(String id, Context context,
                                         final LocalRendererConfiguration config,
                                         final boolean isPublic, final String userAgent) {
        final LocalRenderer renderer = new AndroidLocalRenderers(context, config.isAudioSupport(),
                config.isVideoSupport(), config.isImageSupport(), userAgent);
        renderer.setActivity(context);
        return registerLocalRenderer(id, context, renderer, config.getFiendlyName(), isPublic);
    }


    /**
     * Registers the default renderer from the configured fields. It returns false without building
     * a renderer when the default id is already taken; the REGISTER_LDMR message calls it with a
     * null activity.
     */
    protected boolean registerLocalRenderer(Context context, Activity activity, String userAgent) {
        synchronized (sLdmrMap) {
            if (sLdmrMap.containsKey(DEFAULT_RENDERER_ID)) {
                // if a renderer was already registered, no more
                return false;
            }
        }

        // Create a renderer and configure and initialize
        LocalRenderer localRenderer = new AndroidLocalRenderers(context, shouldRendererSupportAudio(),
                shouldRendererSupportVideo(), shouldRendererSupportImage(), userAgent);

        // Register the renderer
        registerLocalRenderer(DEFAULT_RENDERER_ID, activity, localRenderer,
                getLocalRendererFriendlyName(), shouldMakeLocalRendererPublic());

        return true;
    }

    protected TwonkyServiceHandler getTwonkyBaseServiceHandler() {
        return mTwonkyBaseServiceHandler;
    }

    /**
     * Override point for a subclass handler; called once from onCreate.
     */
    protected TwonkyServiceHandler createHandler() {
        return new TwonkyServiceHandler(this);
    }


    /**
     * Bound to the bookmark found at detection time. Each change to PLAYING asks for a session,
     * and duplicates are filtered by startBeamingSession.
     */
    private class MyRendererStatusListener extends LocalRendererAdapter {
        private Bookmark mBookmark = null;

        public MyRendererStatusListener(Bookmark bookmark) {
            mBookmark = bookmark;
            Log.v(TAG, "local renderer listener created with bookmark " + bookmark);
        }

        @Override
        public void onStatusChanged(final LocalRenderer renderer, final RendererStatus oldStatus,
                                    final RendererStatus newStatus) {
            super.onStatusChanged(renderer, oldStatus, newStatus);
            Log.v(TAG, "local renderer status changed to " + newStatus);
            // Posted through the handler so the session start runs on the handler's thread; the
            // null provider falls back to the default provider.
            if (RendererStatus.PLAYING == newStatus) {
                // start a beaming session for local LDMR
                mTwonkyBaseServiceHandler.startBeamingSession(mBookmark, null);
            }
        }
    }

    /**
     * Asked on each shutdown timeout; a subclass returning false postpones the shutdown by another
     * full wait.
     */
    @WorkerThread
    protected boolean canShutdownTwonky() {
        Log.v(TAG, "canShutdownTwonky()");
        return true;
    }

    /**
     * Starts the delayed shutdown only when no timer is pending, so repeated onDestroy calls do
     * not stack timers.
     */
    protected void startMediaControlShutdownTimer() {
        synchronized (sMediaControlLock) {
            if (sMediaControlShutdownTimer == null) {
                Log.v(TAG, "starting MediaControl shutdown timer");
                ShutdownTimer.ShutdownTimerListener shutdownTimerListener = new ShutdownTimer.ShutdownTimerListener() {
                    @Override
                    public void onTimeout() {
                        if (canShutdownTwonky()) {
                            immediateShutdown();
                        } else {
                            // The listener passes itself to the new timer, so each refusal leads
                            // to another check after the same delay.
                            synchronized (sMediaControlLock) {
                                // twonky can't be shut down yet, wait again
                                sMediaControlShutdownTimer = new ShutdownTimer(getShutdownWaitTime(),
                                        TimeUnit.SECONDS, this);
                                sMediaControlShutdownTimer.start();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.v(TAG, "MediaControl not stopped");
                        synchronized (sMediaControlLock) {
                            sMediaControlShutdownTimer = null;
                        }
                    }
                };
                // With the default wait time, MediaControl stops 30 seconds after onDestroy unless
                // onCreate cancels first.
                sMediaControlShutdownTimer = new ShutdownTimer(getShutdownWaitTime(),
                        TimeUnit.SECONDS, shutdownTimerListener);
                sMediaControlShutdownTimer.start();
            }
        }
    }

    /**
     * Callers hold sMediaControlLock, as onCreate does, since this reads and clears the shared
     * timer field.
     */
    protected void cancelMediaControlShutdownTimer() {
        if (sMediaControlShutdownTimer != null) {
            sMediaControlShutdownTimer.cancel();
            sMediaControlShutdownTimer = null;
        }
    }

    /**
     * Stops everything in order: flag the shutdown, set CLOSING, stop the download manager,
     * destroy every renderer registration, stop MediaControl, then clear the flag and wake
     * waiters.
     */
    protected void immediateShutdown() {
        synchronized (sMediaControlLock) {
            sShutdownInProgress = true;
        }
        changeState(MediaControlInitState.CLOSING);


        // stop download manager
        Log.v(TAG, "Stopping download manager service");
        // The helper is kept when its shutdown() reports failure.
        if (sDMHelper != null && sDMHelper.shutdown()) {
            Log.i(TAG, "Stopped download manager service");
            sDMHelper = null;
        }

        Log.v(TAG, "Calling MediaControl.stop()");
        // Registrations are destroyed and the map emptied before MediaControl.stop(), so a later
        // startup registers renderers afresh.
        synchronized (sLdmrMap) {
            if (!sLdmrMap.isEmpty()) {
                for (Pair<LocalRenderer,LocalRenderer.Registration> pair : sLdmrMap.values()) {
                    pair.second.destroy();
                }
                sLdmrMap.clear();
            }
        }
        MediaControl.stop();
        // Clearing the flag ends the startup task's polling loop and lets waitForTwonkyToStart
        // re-check.
        synchronized (sMediaControlLock) {
            sShutdownInProgress = false;
            sMediaControlLock.notifyAll();
        }
        Log.i(TAG, "MediaControl stopped");
    }

    /**
     * Static, holding the service only through a weak reference, so queued messages do not keep a
     * destroyed service alive; messages handled after the service is collected are dropped.
     */
    protected static class TwonkyServiceHandler extends Handler {

        /**
         * Message codes; they only need to be distinct within this handler.
         */
        private final int ACTIVATION_FAILED = 1;
        private final int ACTIVATION_SUCCEEDED = 2;
        private final int INIT_DOWNLOADMGR = 10;
        private final int REGISTER_LDMR = 11;
        private final int SETUP_TWONKY = 12;
        private final int DMC_EVENT = 13;

        private final int START_SERVICE = 20;
        private final int STOP_SERVICE = 21;
        private final int CREATE_NOTIFICATION = 22;
        private final int REMOVE_NOTIFICATION = 23;
        private final int UPDATE_NOTIFICATION = 24;
        private final int START_BEAMING_SESSION = 25;
        private final int END_NOTIFICATION_PROVIDER = 26;

        private WeakReference<TwonkyBaseService> mApp = null;
        /**
         * Counts START_SERVICE minus STOP_SERVICE messages and is used only in log output.
         */
        private int mServiceCount = 0;

        @SuppressLint("ShowToast")
        protected TwonkyServiceHandler(final TwonkyBaseService app) {
            super();
            mApp = new WeakReference<>(app);
        }


        public void setUpTwonky() {
            sendEmptyMessage(SETUP_TWONKY);
        }

        protected void showDtcpActivationSucceeded() {
            sendEmptyMessage(ACTIVATION_SUCCEEDED);
        }

        protected void showDtcpActivationFailed() {
            sendEmptyMessage(ACTIVATION_FAILED);
        }

        public void triggerRegisterLdmr() {
            sendEmptyMessage(REGISTER_LDMR);
        }

        public void triggerDownloadManagerInit() {
            sendEmptyMessage(INIT_DOWNLOADMGR);
        }

        public void startService(final Bookmark bm) {
            // The bookmark travels as its string because it is put into the start intent as an
            // extra.
            obtainMessage(START_SERVICE, bm != null ? bm.toString() : null).sendToTarget();
        }

        public void stopService(final Bookmark bm, NotificationProvider provider) {
            // Two messages are queued in order, so the service stop is handled before the provider
            // is told its notification ended.
            obtainMessage(STOP_SERVICE, bm != null ? bm.toString() : null).sendToTarget();
            obtainMessage(END_NOTIFICATION_PROVIDER, new Pair<>(bm, provider)).sendToTarget();
        }

        public void createNotification(final Bookmark bookmark, final Notification notification) {
            Pair<Bookmark, Notification> obj =
                    new Pair<>(bookmark, notification);
            obtainMessage(CREATE_NOTIFICATION, obj).sendToTarget();
        }

        public void updateNotification(final Bookmark observedRenderer,
                                       final Notification notification) {
            Pair<Bookmark, Notification> obj =
                    new Pair<>(observedRenderer, notification);
            obtainMessage(UPDATE_NOTIFICATION, obj).sendToTarget();
        }

        public void stopNotification(final Bookmark bookmark, final Boolean shouldRemove) {
            Pair<Bookmark, Boolean> obj = new Pair<>(bookmark, shouldRemove);
            obtainMessage(REMOVE_NOTIFICATION, obj).sendToTarget();
        }

        @UiThread
        public void startBeamingSession(final Bookmark bookmark, final NotificationProvider provider) {
            Pair<Bookmark, NotificationProvider> obj = new Pair<>(bookmark, provider);
            obtainMessage(START_BEAMING_SESSION, obj).sendToTarget();
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // Null messages and messages for a service already collected are ignored.
            final TwonkyBaseService service = mApp.get();
            if (msg != null && service != null) {
                switch (msg.what) {
                    case ACTIVATION_FAILED:
                        service.onDtcpActivationFailed();
                        break;
                    case ACTIVATION_SUCCEEDED:
                        service.onDtcpActivated();
                        break;
                    case INIT_DOWNLOADMGR:
                        service.initDownloadManager(service.getApplication());
                        break;
                    case REGISTER_LDMR:
                        // Registers the default renderer with the application context, no
                        // activity, and the user agent from the current settings.
                        service.registerLocalRenderer(service.getApplicationContext(),
                                null, service.getMediaControlSettings().getUserAgent());
                        break;
                    case SETUP_TWONKY:
                        service.initializeInBackgroundThread();
                        break;
                    case START_SERVICE : {
                        Log.v(TAG, "starting service " + ++mServiceCount);
                        // Starting the service by its own class makes it a started service, so it
                        // keeps running after clients unbind while a session is active.
                        Intent i = new Intent(service, service.getClass());
                        i.putExtra("bookmark", (String) msg.obj);
                        ComponentName name = service.startService(i);
                        Log.i(TAG, "started service with intent: " + i + ", " +
                                " component name: " + name);
                        break;
                    }
                    case STOP_SERVICE :
                        Log.i(TAG, "stopping service " + --mServiceCount);
                        Intent i = new Intent(service, service.getClass());
                        i.putExtra("bookmark", (String)msg.obj);
                        // stopService ends the started state no matter how many START_SERVICE
                        // messages came before; the service keeps running while clients stay
                        // bound.
                        boolean stopService = service.stopService(i);
                        if (stopService) {
                            Log.i(TAG, "stopped service " + i);
                        }
                        break;
                    case CREATE_NOTIFICATION :
                        if (msg.obj != null && msg.obj instanceof Pair) {
                            Pair<Bookmark, Notification> pair = (Pair<Bookmark, Notification>) msg.obj;
                            if (pair.first != null && pair.second != null)  {
                                Bookmark bm = pair.first;
                                Notification notification = pair.second;
                                // The bookmark's hashCode is the notification id, so a later
                                // update for the same bookmark reuses the id.
                                service.startForeground(bm.hashCode(), notification);
                            }
                        }
                        break;
                    case UPDATE_NOTIFICATION :
                        if (msg.obj != null && msg.obj instanceof Pair) {
                            Pair<Bookmark, Notification> pair = (Pair<Bookmark, Notification>) msg.obj;
                            if (pair.first != null && pair.second != null)  {
                                Bookmark bm = pair.first;
                                Notification notification = pair.second;
                                // Same call and id as creation, so the new notification replaces
                                // the one shown for this bookmark.
                                service.startForeground(bm.hashCode(), notification);
                            }
                        }
                        break;
                    case REMOVE_NOTIFICATION :
                        if (msg.obj != null && msg.obj instanceof Pair) {
                            Pair<Bookmark, Boolean> pair = (Pair<Bookmark, Boolean>) msg.obj;
                            if (pair.first != null && pair.second != null)  {
                                Bookmark first = pair.first;
                                Boolean remove = pair.second;
                                // The flag comes from the provider's
                                // shouldRemoveNotificationOnStop and decides whether the
                                // notification is removed when the service leaves the foreground.
                                service.stopForeground(remove);
                            }
                        }
                        break;
                    case START_BEAMING_SESSION :
                        if (msg.obj != null && msg.obj instanceof Pair) {
                            Pair<Bookmark, NotificationProvider> p = (Pair<Bookmark, NotificationProvider>) msg.obj;
                            // Runs the session start on the handler's thread; the session itself
                            // is built on an AsyncTask there.
                            service.startBeamingSession(p.first, p.second);
                        }
                        break;
                    case END_NOTIFICATION_PROVIDER :
                        // The pair's contents are type-checked before use because the message
                        // object is untyped.
                        Pair<?, ?> providerBookmarkPair = (Pair<?, ?>) msg.obj;
                        if (providerBookmarkPair != null && providerBookmarkPair.first != null &&
                                providerBookmarkPair.second != null &&
                                providerBookmarkPair.second instanceof NotificationProvider &&
                                providerBookmarkPair.first instanceof Bookmark)  {
                            ((NotificationProvider)providerBookmarkPair.second).
                                    onNotificationEnded((Bookmark)providerBookmarkPair.first);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Turns session events into service start and stop requests and notification messages. The
     * provider is public so startBeamingSession can compare it with a new one.
     */
    protected class BaseServiceBeamingSessionListener implements BeamingSession.BeamingSessionListener {

        public NotificationProvider provider = null;

        public BaseServiceBeamingSessionListener(NotificationProvider provider) {
            this.provider = provider;
        }

        @Override
        public void onBeamingSessionStarted(final Bookmark bm) {
            // START_SERVICE is queued before the notification task even starts, so the service is
            // started before startForeground is called for this bookmark.
            mTwonkyBaseServiceHandler.startService(bm);
            createNotification(bm);
        }

        /**
         * Without a provider or bookmark no notification is built.
         */
        protected void createNotification(Bookmark bm) {
            if (bm != null && provider != null) {
                new SessionCreateTask(provider, bm).execute();
            }
        }

        protected void updateNotification(Bookmark bm) {
            if (bm != null && provider != null) {
                new SessionUpdateTask(provider, bm).execute();
            }
        }

        @Override
        public void onBeamingSessionEnded(final Bookmark bm) {
            if (bm != null) {
                if (provider != null) {
                    mTwonkyBaseServiceHandler.stopNotification(bm, provider.shouldRemoveNotificationOnStop());
                }

                // The beaming session has ended, so drop it to free up resources.
                synchronized (mSessions) {
                    mSessions.remove(bm);
                }
                mTwonkyBaseServiceHandler.stopService(bm, provider);
            }
        }

        @Override
        public void onBeamingSessionUpdated(final Bookmark bm) {
            updateNotification(bm);
        }

        /**
         * Builds the notification on a background thread through the provider; subclasses post the
         * result to the handler from onPostExecute.
         */
        class SessionAsyncTask extends AsyncTask<Void, Void, Notification> {
            protected final NotificationProvider p;
            protected final Bookmark b;

            private SessionAsyncTask(NotificationProvider provider, Bookmark bookmark) {
                super();
                p = provider;
                b = bookmark;
            }

            @Override
            protected Notification doInBackground(final Void... params) {
                // Yields null when the provider or bookmark is missing, and subclasses skip null
                // results.
                return p != null && b != null ? p.makeNotification(b) : null;
            }
        }

        class SessionUpdateTask extends SessionAsyncTask {
            private SessionUpdateTask(NotificationProvider provider, Bookmark bookmark) {
                super(provider, bookmark);
            }

            @Override
            protected void onPostExecute(Notification notification) {
                super.onPostExecute(notification);
                // A null notification from the provider leaves the shown one unchanged.
                if (b != null && notification != null) {
                    mTwonkyBaseServiceHandler.updateNotification(b, notification);
                }
            }
        }

        class SessionCreateTask extends SessionAsyncTask {
            private SessionCreateTask(NotificationProvider provider,
                                      final Bookmark bookmark) {
                super(provider, bookmark);
            }

            @Override
            protected void onPostExecute(Notification notification) {
                super.onPostExecute(notification);

                if (notification != null) {
                    mTwonkyBaseServiceHandler.createNotification(b, notification);
                }
            }
        }
    }

    /**
     * Launches the startup task. The task polls every 500 ms until no shutdown is in progress,
     * then starts only when no startup or restart is under way and the state is not STARTED.
     */
    protected synchronized void initializeInBackgroundThread() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                Log.i(TAG, "doInBackground");
                while (isShutdownInProgress()) {
                    Log.i(TAG, "Twonky is still shutting down " + getState());
                    try {
                        synchronized (sMediaControlLock) {
                            // A bounded wait means the flag is re-checked even if no notification
                            // arrives.
                            sMediaControlLock.wait(500);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // With any of these conditions true the task ends without touching the state, and
                // waiters rely on the startup already running.
                if (!isStartupInProgress() && !isRestartingTwonky() &&
                        getState() != MediaControlInitState.STARTED) {
                    synchronized (sMediaControlLock) {
                        // The flag tells waitForTwonkyToStart and later startup requests that a
                        // startup is running.
                        sStartupInProgress = true;
                    }
                    // initialize the platform utils
                    PlatformUtils.init(PlatformUtils.instance().hostContext(
                            getApplicationContext()));

                    // install the license
                    try {

                        // The license must be installed before setupTwonky; state reaches
                        // LICENSE_INSTALLED only when installLicense returns normally.
                        PlatformUtils.instance().installLicense(getLicenseName());
                        changeState(MediaControlInitState.LICENSE_INSTALLED);

                        setupTwonky(getApplicationContext());
                    } catch (IOException e) {
                        Log.e(TAG, "App license installation failed!", e);
                        synchronized (sMediaControlLock) {
                            // full stop
                            sState = MediaControlInitState.LICENSE_MISSING;
                            // LICENSE_MISSING ends waitForTwonkyToStart's loop at once, and the
                            // reason is kept for getFailedReason.
                            sFailedReason = "App license installation failed: " + e;
                            sMediaControlLock.notifyAll();
                        }
                        return null;
                    } catch (Exception e) {
                        // Any other exception, such as one thrown by setupTwonky, marks startup
                        // FAILED with a reason.
                        Log.e(TAG, "Unexpected exception during TSDK setup", e);
                        synchronized (sMediaControlLock) {
                            sFailedReason = "Unexpected exception during " +
                                    "TSDK setup: " + e;
                            changeState(MediaControlInitState.FAILED);
                            sMediaControlLock.notifyAll();
                        }
                        return null;
                    }
                    // setupTwonky can return before MediaControl reports RUNNING; waiters keep
                    // waiting until the listener sets STARTED or FAILED.
                    synchronized (sMediaControlLock) {
                        sStartupInProgress = false;
                        sMediaControlLock.notifyAll();
                    }
                }

                return null;
            }
        }.execute();

    }

    protected MediaControlInitState getState() {
        synchronized (sMediaControlLock) {
            return sState;
        }
    }

    protected boolean isStartupInProgress() {
        synchronized (sMediaControlLock) {
            return sStartupInProgress;
        }
    }

    /**
     * Removes each entry through the iterator before ending its session, so the map is already
     * empty of that session when it ends.
     */
    protected void shutdownSessions() {
        synchronized (mSessions) {
            Iterator<Map.Entry<Bookmark, BeamingSession>> i = mSessions.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<Bookmark, BeamingSession> e = i.next();
                i.remove();
                BeamingSession session = e.getValue();
                session.end();
            }
        }
    }

    /**
     * Initializes and starts MediaControl, with or without the server. On failure it records the
     * error and sets FAILED; on success it attaches the DTCP listener, applies the DIAL setting
     * and optionally rescans media.
     */
    protected void setupTwonky(Context applicationContext) {
        Log.i(TAG, "setupTwonky()");

        synchronized (sMediaControlLock) {
            // A new attempt clears the reason left by an earlier failure.
            sFailedReason = null;
        }

        // initialize media control
        MediaControl.init(applicationContext);
        changeState(MediaControlInitState.INITIALIZED);
        // The state listener is attached before start so the RUNNING transition, which sets
        // STARTED and runs onTwonkyStarted, is seen.
        MediaControl.addStateListener(mStateListener);

        // Start media control, with the Twonky Server if configured
        MediaControlSettings settings = getMediaControlSettings();
        LocalServerSettings serverSettings = getLocalServerSettings();
        boolean success;
        if (shouldStartWithServer()) {
            success = MediaControl.startWithServer(getApplicationContext(), settings,
                    serverSettings);
        } else {
            success = MediaControl.start(getApplicationContext(), settings);
        }
        if (!success) {
            // Read right after the failing call so it reports that call's result.
            final MediaControlResult error = MediaControlResult.getLastResult();
            Log.e(TAG, "Error initializing NMC: " + error, null);
            // We could not start the service, report back.
            changeState(MediaControlInitState.FAILED);
            // Kept for getStartupError until the next successful start resets it.
            mStartupError = error;
        } else {
            mStartupError = null;
            // startup succeeded
            // attach to the DTCP state Notifications.
            createDtcpListener();
            MediaControl.showDialDevicesAsRenderers(shouldShowDialDevicesAsRenderers());

            // should we rescan the media?
            if (shouldDoMediaRescanAtStartup()) {
                // Runs only when both the server and the initial scan are enabled.
                MediaControl.getMediaServer().rescan();
            }
        }
    }

    /**
     * notify wakes a single thread waiting on sMediaControlLock; the failure paths use notifyAll
     * instead.
     */
    protected void changeState(final MediaControlInitState state) {
        synchronized (sMediaControlLock) {
            sState = state;
            sMediaControlLock.notify();
        }
        Log.v(TAG, "state changed to " + state);
    }

    /**
     * Maps MediaControl run-state events to MediaControlInitState and keeps the renderers disabled
     * for a restart so they are re-enabled once the stack runs again.
     */
    private final MediaControlStatusAdapter mStateListener = new MediaControlStatusAdapter() {

        // Ids disabled when a restart became pending; null means no restart is pending.
        private List<String> mDisabledLdmrs = null;

        /**
         * A critical Media Control error has occurred
         *
         * @param eventName Type of error
         */
        @Override
        public void onCriticalError(final String eventName) {
            super.onCriticalError(eventName);

            synchronized (sMediaControlLock) {
                // The startup flag is cleared so waitForTwonkyToStart can see FAILED and return.
                if (sStartupInProgress) {
                    sStartupInProgress = false;
                }
                sState = MediaControlInitState.FAILED;
                sFailedReason = eventName;
                sMediaControlLock.notifyAll();
            }

            Log.e(TAG, "Twonky critical error: " + eventName);
        }

        /**
         * Called when the Twonky is about to restart.
         *
         * @param eventName Type of event
         */
        @Override
        public void onRestartPending(final String eventName) {
            final String msg = "Stack Restart pending, reason: " + eventName;
            Log.i(TAG, msg);

            // Only the first pending event takes the list; a second one before RUNNING would find
            // every renderer already disabled and record an empty list.
            if (mDisabledLdmrs == null) {
                Log.i(TAG, "Disabling registered LDMRs");
                mDisabledLdmrs = disableEnabledLdmrs();
            }

            // Sessions are ended because the stack is about to restart.
            shutdownSessions();
        }

        @Override
        public void onRunStateChanged(MediaControl.RunState state) {
            Log.i(TAG, "Twonky media control state has changed to " + state);
            super.onRunStateChanged(state);

            switch (state) {
                case INITIALIZED:
                    changeState(MediaControlInitState.INITIALIZED);
                    break;
                case RUNNING:
                    // STARTED is set before onTwonkyStarted and before the renderers are
                    // re-enabled; enableLdmrById ignores a null list.
                    changeState(MediaControlInitState.STARTED);
                    onTwonkyStarted();
                    enableLdmrById(mDisabledLdmrs);
                    mDisabledLdmrs = null;
                    break;
                case TERMINATING:
                    // TERMINATING ends every session through onTwonkyStopped; STOPPED only sets
                    // CLOSING.
                    changeState(MediaControlInitState.CLOSING);
                    onTwonkyStopped();
                    break;
                case STOPPED:
                    changeState(MediaControlInitState.CLOSING);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Routes DTCP activation results through the handler, so onDtcpActivated and
     * onDtcpActivationFailed run on its thread. A listener is added on each successful
     * setupTwonky.
     */
    protected void createDtcpListener() {
        // Register the DTCP activation failed and complete receivers
        MediaControl.addEventListener(new MediaControl.MediaControlEventListener() {
            @Override
            public void onDTCPActivationFailed(int state, int errorCode, int extraErrorCode) {
                Log.w(TAG, "DTCP activation failed, state: " + state + ", error code: "
                        + errorCode + ", extra: " + extraErrorCode);
                mTwonkyBaseServiceHandler.showDtcpActivationFailed();
            }

            @Override
            public void onDTCPActivationComplete() {
                mTwonkyBaseServiceHandler.showDtcpActivationSucceeded();
            }
        });
    }

    /**
     * One session per bookmark, shared by every service instance and guarded by synchronizing on
     * the map.
     */
    private static final Map<Bookmark, BeamingSession> mSessions = new HashMap<>();

    /**
     * Removes each session from the map before ending it.
     */
    protected void killAllSessions() {
        synchronized (mSessions) {
            if (!mSessions.isEmpty()) {
                Log.v(TAG, "Must close all beaming session as twonky is terminating");
            }
            Iterator<BeamingSession> i = mSessions.values().iterator();
            while (i.hasNext()) {
                BeamingSession session = i.next();
                i.remove();
                session.end();
            }
        }
    }

    /**
     * Returns only the ids it actually disabled, so enableLdmrById later turns back on exactly
     * those and leaves renderers that were already disabled off.
     */
    public List<String> disableEnabledLdmrs() {
        List<String> disabledThese = new ArrayList<>();
        synchronized (sLdmrMap) {
            for (Map.Entry<String,Pair<LocalRenderer,LocalRenderer.Registration>> e : sLdmrMap.entrySet()) {
                Pair<LocalRenderer,LocalRenderer.Registration> v = e.getValue();
                if (v != null && v.second.isEnabled()) {
                    v.second.disable();
                    disabledThese.add(e.getKey());
                }
            }
            return disabledThese;
        }
    }

    /**
     * Ids no longer registered are skipped.
     */
    public void enableLdmrById(final List<String> idList) {
        if (idList != null) {
            synchronized (sLdmrMap) {
                for (final String id : idList) {
                    Pair<LocalRenderer,LocalRenderer.Registration> r = sLdmrMap.get(id);
                    if (r != null && r.second != null) {
                        r.second.enable();
                    }
                }
            }
        }
    }

    /**
     * Gives clients in the same process direct access to the service object.
     */
    public class TwonkyBaseServiceBinder extends Binder {
        public TwonkyBaseService getService() {
            return TwonkyBaseService.this;
        }
    }

    protected void startBeamingSession(final Bookmark bookmark) {
        startBeamingSession(bookmark, null);
    }

    /**
     * Stores the helper for getDownloadHelper; each download notification is built by
     * getAnyDownloadNotification.
     */
    protected void initDownloadManager(Application twonkyApplication) {
        // override point here for custom notification properties
        sDMHelper = MediaControl.getDMHelper(twonkyApplication, new DownloadNotificationListener() {
            @Override
            public AnyDownloadNotification createNotification(Context context, NotificationManager manager, AnyDownloadItem item, Intent downloadItemIntent, boolean localFirst) {
                return getAnyDownloadNotification(context, manager, item, downloadItemIntent, localFirst);
            }
        });
    }

    /**
     * Returns null here; subclasses override it to supply download notifications.
     */
    protected AnyDownloadNotification getAnyDownloadNotification(Context context,
                                                                 NotificationManager mgr, AnyDownloadItem item, Intent itent, boolean failed) {
        // override to provide a custom download notification
        return null;
    }

    /**
     * makeNotification runs on a background thread; onNotificationEnded is called from the handler
     * after the service stop for that bookmark.
     */
    public static interface NotificationProvider {
        public Notification makeNotification(final Bookmark bookmark);

        public void onNotificationEnded(final Bookmark bookmark);

        public boolean shouldRemoveNotificationOnStop();
    }

    /**
     * Called for the TERMINATING run state; ends every session.
     */
    protected void onTwonkyStopped() {
        killAllSessions();
    }

    /**
     * Both tasks are posted to the handler, so they run after this state callback returns.
     */
    protected void onTwonkyStarted() {
        if (shouldStartLdmrAtStartup()) {
            mTwonkyBaseServiceHandler.triggerRegisterLdmr();
        }

        if (shouldStartDownloadManager()) {
            mTwonkyBaseServiceHandler.triggerDownloadManagerInit();
        }
    }

    /**
     * Hook run on the handler's thread when DTCP activation completes.
     */
    protected void onDtcpActivated() {
    }

    /**
     * Hook run on the handler's thread when DTCP activation fails.
     */
    protected void onDtcpActivationFailed() {
    }

    /***
     * Configuration class for the local renderer
     */
    public static class LocalRendererConfiguration {
        /**
         * Values read by registerLocalRenderer to build an AndroidLocalRenderers; each field
         * defaults to true until the constructor sets it.
         */
        private String mFiendlyName = null;
        private boolean mAudioSupport = true;
        private boolean mImageSupport = true;
        private boolean mVideoSupport = true;

        /**
         * The constructor takes audio, image, video in that order, while the renderer is built
         * with audio, video, image; registerLocalRenderer maps them through the getters.
         */
        public LocalRendererConfiguration(final String fiendlyName, final boolean supportsAudio,
                                          final boolean supportsImage, final boolean supportsVideo) {
            mFiendlyName = fiendlyName;
            mAudioSupport = supportsAudio;
            mImageSupport = supportsImage;
            mVideoSupport = supportsVideo;
        }

        public String getFiendlyName() {
            return mFiendlyName;
        }

        public void setFiendlyName(String fiendlyName) {
            mFiendlyName = fiendlyName;
        }

        public boolean isAudioSupport() {
            return mAudioSupport;
        }

        public void setAudioSupport(boolean audioSupport) {
            mAudioSupport = audioSupport;
        }

        public boolean isImageSupport() {
            return mImageSupport;
        }

        public void setImageSupport(boolean imageSupport) {
            mImageSupport = imageSupport;
        }

        public boolean isVideoSupport() {
            return mVideoSupport;
        }

        public void setVideoSupport(boolean videoSupport) {
            mVideoSupport = videoSupport;
        }
    }

}
