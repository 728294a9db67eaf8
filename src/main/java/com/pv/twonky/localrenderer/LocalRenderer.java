/*
 * Defines an abstract local media player and the machinery that publishes it as a network
 * renderer. Subclasses perform playback, update the shared MutableState and call stateChanged(),
 * which hands an immutable snapshot to LocalRendererStateManager; that manager compares old and
 * new snapshots and fires one listener callback per changed field. A Registration wraps the
 * renderer in a NativeRenderer, an LDMR2 subclass whose overrides forward to the renderer's
 * methods and whose listener callbacks emit events. A daemon monitor thread moves the registration
 * one adjacent state at a time among DESTROYED, DISABLED, ENABLED and REGISTERED toward targets
 * set by enable(), disable(), setPublic(), destroy() and the property setters, waking on a shared
 * lock.
 */
package com.pv.twonky.localrenderer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.pv.nmc.LDMR2;
import com.pv.twonky.mediacontrol.IconInfo;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.twonky.utils.MediaTypeUtil;
import com.pv.util.AbstractStateManager;
import com.pv.util.Log;
import com.pv.util.LogLevel;
import com.pv.util.NumberUtils;
import com.pv.util.ObjectUtils;
import com.pv.util.StateManager;
import com.pv.util.TextUtils;
import com.pv.util.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The base class representing the ability to render and present streaming media.
 */
public abstract class LocalRenderer {
    /**
     * Kinds of output a renderer occupies; subclasses fill the set returned by resources(), which
     * starts empty.
     */
    public enum Resource {AUDIO, SCREEN}

    private static final String TAG = "LocalRenderer";
    protected final Context mContext;
    /**
     * Empty until the constructor stores the caller's value, which subclasses can read.
     */
    protected String mUserAgent = "";
    private Object mActivity = null;
    /**
     * Insertion-ordered, so getProtocolsString() lists protocols in the order they were added. The
     * live set is returned by protocols(), and callers add to it directly.
     */
    private final Set<String> mProtocols = new LinkedHashSet<>();
    private final RendererMetadata mProperties = new RendererMetadata(null);

    private final MutableState mMutableState = new MutableState();
    /**
     * An empty EnumSet that is returned as is; nothing in this class adds to it.
     */
    private final Set<Resource> mResources;
    private final StateManager<LocalRendererState, LocalRendererListener> mStateManager;
    private PremiumResourceSelectionListener mResourceSelectionListener;

    /**
     * The renderer's own state manager starts from a fresh LocalRendererState and is separate from
     * the one each Registration keeps for its NativeRenderer.
     */
    protected LocalRenderer(final Context context, final String userAgent) {
        mContext = context;
        mUserAgent = userAgent;
        mResources = EnumSet.noneOf(Resource.class);
        mStateManager = new LocalRendererStateManager(this, AbstractStateManager.NotificationScheme.LATEST, new LocalRendererState());
    }

    /**
     * To be called when the application is bound to/associated with a new
     * Activity and wishes to notify this renderer.
     *
     * @param activity A reference to an Activity.
     */
    public void setActivity(Object activity) {
        mActivity = activity;
    }

    /**
     * Gets the last known Activity known by this renderer.
     *
     * @return an Activity, if it was set, or null.
     */
    public Object getActivity() {
        return mActivity;
    }

    protected void onDestroyed() {
    }

    public Set<Resource> resources() {
        return mResources;
    }

    /**
     * Gets the list of supported protocols, usually MIME types of content, but not always.
     *
     * @return a set protocol info strings.
     */
    public Set<String> protocols() {
        return mProtocols;
    }

    /**
     * Builds a comma-separated protocol-info list: entries that already contain a ':' pass
     * through, and bare MIME types are wrapped as http-get:*:<type>:*. For example, {"audio/mpeg",
     * "http-get:*:video/mp4:*"} gives "http-get:*:audio/mpeg:*,http-get:*:video/mp4:*". An empty
     * set gives "".
     */
    public String getProtocolsString() {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String protocol : protocols()) {
            if (!first) {
                sb.append(',');
            }
            first = false;
            // A colon marks a full four-field protocol-info string; anything else is treated as
            // just the content-format field.
            if (protocol.indexOf(':') >= 0) {
                sb.append(protocol);
            } else {
                sb.append("http-get:*:").append(protocol).append(":*");
            }
        }
        return sb.toString();
    }

    /**
     * Resolves a protocol for the item, then reports true as soon as any entry in mProtocols
     * matches it. It returns false when no protocol can be found or none matches.
     */
    @WorkerThread
    public boolean canPlay(final MediaResource item) {
        boolean canPlay = false;
        String protocol = item.getProtocolInfo();
        final String url = item.getUrl();
        // Fallback order: the item's own protocol info, then a protocol parsed from the URL text,
        // then one derived from the URL by MediaTypeUtil.parseProtocolFromHeader.
        if (TextUtils.isEmpty(protocol)) {
            Log.v(TAG, "Parsing url as there was no protocol info");
            protocol = MediaTypeUtil.parseProtocolFromUrl(url);
        }
        if (TextUtils.isEmpty(protocol)) {
            protocol = MediaTypeUtil.parseProtocolFromHeader(url);
        }
        if (!TextUtils.isEmpty(protocol)) {
            for (final String supported : mProtocols) {
                if (matches(supported, protocol)) {
                    canPlay = true;
                    break;
                }
            }
        }
        return canPlay;
    }

    /**
     * Compares protocol-info strings field by field after stripping quotes and trimming. A
     * supported field of "*" matches anything. Any other field matches when every ';'-separated
     * part of it also appears in the actual field. Null on either side gives false.
     */
    private static boolean matches(final String supported, final String actual) {
        boolean match = false;
        if (supported != null && actual != null) {
            final String sup = supported.replaceAll("\"", "").trim();
            final String act = actual.replaceAll("\"", "").trim();
            // split(":") drops trailing empty fields, so "http-get:*:audio/mpeg:" yields three
            // fields, not four.
            final String[] supFields = sup.split(":");
            final String[] actFields = act.split(":");
            int nFields = supFields.length;
            // A supported string with more fields than the actual one is accepted only if its last
            // field is "*", and then only the actual string's fields are compared. For example,
            // supported "http-get:*:audio/mpeg:*" against actual "http-get:*:audio/mpeg" compares
            // three fields and matches. If the actual string has extra fields, they are ignored.
            if (supFields.length > actFields.length) {
                if (supFields[nFields - 1].equals("*")) {
                    nFields = actFields.length;
                } else {
                    return false;
                }
            }
            for (int i = 0; i < nFields; i++) {
                // A "*" in the actual string does not act as a wildcard: against a supported
                // "audio/mpeg" it becomes the set {"*"}, which lacks "audio/mpeg", so the match
                // fails.
                if (supFields[i].equals("*") || matchesWithSplitField(supFields[i], actFields[i])) {
                    continue;
                }
                return false;
            }
            match = true;
        }
        return match;
    }

    /**
     * Subset test on ';'-separated parameters. For example, supported "DLNA.ORG_PN=MP3" against
     * actual "DLNA.ORG_PN=MP3;DLNA.ORG_OP=01" is true, but with the two swapped it is false,
     * because the actual field must carry every supported parameter.
     */
    private static boolean matchesWithSplitField(final String subSup, final String subAct) {
        final Set<String> supportedSet = new HashSet<>(Arrays.asList(subSup.split(";")));
        final Set<String> actualSet = new HashSet<>(Arrays.asList(subAct.split(";")));
        return actualSet.containsAll(supportedSet);
    }

    /**
     * Gets a mutable map of properties (settings, capabilities, etc) supported by this renderer.
     *
     * @return a mutable collection of properties.
     */
    public RendererMetadata properties() {
        return mProperties;
    }

    /**
     * Sets (or adds) a renderer property.
     *
     * @return The result of the operation.
     */
    public MediaControlResult setProperty(final String guid, final int index, final String value) {
        // Writes into the shared RendererMetadata and always reports SUCCESS;
        // NativeRenderer.setProperty routes network property writes here.
        mProperties.setValue(guid, index, value);
        return MediaControlResult.SUCCESS;
    }

    /**
     * Listens to and receives notification of state changes to this LocalRenderer.
     *
     * @param listener
     */
    public void addRendererListener(LocalRendererListener listener) {
        mStateManager.addStateListener(listener);
    }

    /**
     * Stops notifying the listener of state changes to this LocalRenderer.
     *
     * @param listener
     */
    public void removeRendererListener(LocalRendererListener listener) {
        mStateManager.removeStateListener(listener);
    }

    /**
     * Sets the listener used for premium resource selection.
     *
     * @param resourceSelectionListener
     */
    public void setResourceSelectionListener(PremiumResourceSelectionListener resourceSelectionListener) {
        mResourceSelectionListener = resourceSelectionListener;
    }

    public PremiumResourceSelectionListener getResourceSelectionListener() {
        return mResourceSelectionListener;
    }

    /**
     * Returns the last snapshot published by stateChanged(), not the live MutableState, so edits
     * made since then are not visible here.
     */
    public LocalRendererState getState() {
        return mStateManager.getState();
    }

    /**
     * Subclasses edit this one MutableState in place; none of its setters notifies anyone until
     * stateChanged() is called.
     */
    protected MutableState mutableState() {
        return mMutableState;
    }

    /**
     * Snapshots the mutable state and publishes it; LocalRendererStateManager then sends each
     * listener only the fields that differ from the previous snapshot. Call it once after a batch
     * of edits so listeners see a consistent state.
     */
    protected void stateChanged() {
        mStateManager.setState(LocalRendererState.getImmutableState(mMutableState));
    }

    /**
     * Gets the current media playback position, in milliseconds.
     *
     * @return The media playback position, or {@code 0} if unknown.
     */
    public long getPositionMillis() {
        return 0;
    }

    /**
     * Gets the current media playback position, in bytes.
     *
     * @return The media playback position, or {@code 0} if unknown.
     */
    public long getPositionBytes() {
        return 0;
    }

    /**
     * Seeks this renderer to a position, given in bytes.
     *
     * @param newPositionBytes The new media position, in bytes.
     * @return The result of the operation.
     */
    public MediaControlResult seekBytes(final long newPositionBytes) {
        return MediaControlResult.SEEK_MODE_NOT_SUPPORTED;
    }

    /**
     * Seeks this renderer to a position, given in milliseconds.
     *
     * @param newPositionMs The new media position, in milliseconds.
     * @return The result of the operation.
     */
    public MediaControlResult seekMillis(final long newPositionMs) {
        return MediaControlResult.SEEK_MODE_NOT_SUPPORTED;
    }

    /**
     * Sends a private command string to this renderer.
     *
     * @param ioctlParam The command to issue, which is implementation specific.
     * @return {@code null}, always.
     */
    public String ioctl(final String ioctlParam) {
        return null;
    }

    /**
     * Requests this renderer begin/resume playback of the current media.
     *
     * @return The immediate result of the request.
     * @see RendererStatus#PLAYING
     */
    public abstract MediaControlResult play();

    /**
     * Requests this renderer pause/unpause playback of the current media.
     *
     * @param paused {@code true} to signal a pause, else unpause.
     * @return The immediate result of the request.
     * @see RendererStatus#PAUSED_PLAYBACK
     */
    public abstract MediaControlResult setPaused(final boolean paused);

    /**
     * Requests this renderer halt playback of the current media.
     *
     * @return The immediate result of the request.
     * @see RendererStatus#STOPPED
     */
    public abstract MediaControlResult stop();

    /**
     * Requests this renderer skip playback of the current media.
     *
     * @return The immediate result of the request.
     * @see RendererStatus#TRANSITIONING
     */
    public MediaControlResult skipToNext() {
        return MediaControlResult.NOT_IMPLEMENTED;
    }

    /**
     * Requests this renderer skip playback of the current media.
     *
     * @return The immediate result of the request.
     * @see RendererStatus#TRANSITIONING
     */
    public MediaControlResult skipToPrev() {
        return MediaControlResult.NOT_IMPLEMENTED;
    }

    /**
     * Requests this renderer seek then play from the given time expressed in milliseconds.
     *
     * @param positionTimeMs The time to set as the current playback position starting from the
     *                       time the media started on the renderer, expressed in ms.
     * @return The immediate result of the request.
     * @see #seekMillis(long)
     * @see #getPositionMillis()
     */
    public MediaControlResult playFromTimePosition(final long positionTimeMs) {
        return MediaControlResult.NOT_IMPLEMENTED;
    }

    /**
     * Requests this renderer seek then play from the given position expressed in bytes.
     *
     * @param positionBytes The number of bytes to include from the first byte of the media.
     * @return The immediate result of the request.
     * @see #seekBytes(long)
     * @see #getPositionBytes()
     */
    public MediaControlResult playFromBytePosition(final long positionBytes) {
        return MediaControlResult.NOT_IMPLEMENTED;
    }

    /**
     * Sets the renderer's volume, expressed as a percentage.
     *
     * @param volumePercent The new level.
     * @return The result of the operation.
     * @see android.media.AudioManager#getStreamMaxVolume(int)
     * @see android.media.AudioManager#setStreamVolume(int, int, int)
     */
    public MediaControlResult setVolume(final int volumePercent) {
        return MediaControlResult.NOT_IMPLEMENTED;
    }


    /**
     * Sets the renderer's mute status.
     *
     * @param muted True if renderer should mute its playing media.
     * @return The result of the operation.
     * @see android.media.AudioManager#setStreamMute(int, boolean)
     */
    public MediaControlResult setMuted(final boolean muted) {
        return MediaControlResult.NOT_IMPLEMENTED;
    }

    /**
     * Register the renderer for local network activity.
     *
     * @return A registration for this renderer.
     */
    public Registration createRegistration() {
        // Each call builds a new Registration, which adds its own listener to this renderer and
        // starts its own monitor thread. It stays DISABLED until enable() is called.
        return new Registration(this);
    }

    /**
     * Register the renderer for local network activity with custom registration.
     *
     * @return A registration for this renderer.
     */

    public Registration createRegistration(final String friendlyName, final String modelName, final String modelNr, final String manufacturer,
                                           final String modelDescription, final String udn, final Boolean isLocalDevice) {
        // Null arguments keep the Registration defaults. The UDN gets a "uuid:" prefix if missing,
        // and isLocalDevice is stored as the string "true" or "false".
        return new Registration(this, friendlyName, modelName, modelNr, manufacturer, modelDescription, udn, isLocalDevice);
    }


    /**
     * Default returns null; subclasses can override it to pick one resource from an object's
     * metadata.
     */
    protected MediaResource selectPreferredMediaResource(MediaObjectMetadata objectMetadata) {
        return null;
    }

    /**
     * Reads the live MutableState rather than the published snapshot, so it reflects edits not yet
     * passed to stateChanged(); TRANSITIONING counts as playing.
     */
    protected boolean isPlaying() {
        switch (mutableState().getStatus()) {
            case PLAYING:
            case TRANSITIONING:
                return true;
        }
        return false;
    }

    protected boolean isPaused() {
        switch (mutableState().getStatus()) {
            case PAUSED_PLAYBACK:
                return true;
        }
        return false;
    }

    /**
     * Sets the current media item for this renderer.
     *
     * @param item The current media item; expected to not be null.
     * @return The result of the operation.
     * @see RendererStatus#PLAYING
     */
    public abstract MediaControlResult setCurrentMediaItem(final MediaResource item);

    /**
     * Sets the next media item for this renderer.
     *
     * @param item The media item to set as the next media item to play.
     * @return The result of the operation.
     * @see RendererStatus#TRANSITIONING
     */
    public abstract MediaControlResult setNextMediaItem(final MediaResource item);

    /**
     * Publishes a LocalRenderer through a NativeRenderer. Public calls only change the desired and
     * required target states under mLock and wake the monitor thread. Only that thread creates,
     * registers, unregisters or deletes the native object, and it also forwards renderer state
     * changes to it.
     */
    public static class Registration {
        private static final String DLNA_VERSION = "DMR-1.50";
        private static final String UPNP_VERSION = "1.0";
        private static final String DEFAULT_FRIENDLY_NAME = "Twonky Android Device";
        private static final String DEFAULT_MODEL_NAME = "Twonky Android Device";
        private static final String DEFAULT_MANUFACTURER = "ACME MEDIA";
        private static final String DEFAULT_MODEL_NUMBER = "1.0";

        /**
         * Device-description fields read by NativeRenderer.getDeviceInfo() each time it builds the
         * description; the setters below trigger a restart when one of them changes.
         */
        private String mFriendlyName = DEFAULT_FRIENDLY_NAME;
        private String mModelName = DEFAULT_MODEL_NAME;
        private String mModelNumber = DEFAULT_MODEL_NUMBER;
        private String mModelDescription = "";
        private String mManufacturer = DEFAULT_MANUFACTURER;
        /**
         * Null means no UDN element is sent; otherwise the value always starts with "uuid:".
         */
        private String mUdn = null;
        /**
         * Kept as the string "true" or "false" because getDeviceInfo() writes it directly as
         * element text.
         */
        private String mIsLocalDevice = "true";
        private final List<IconInfo> mIcons = new ArrayList<>(1);
        /**
         * Guards the desired and required states. The monitor thread waits on it, and every setter
         * and the renderer listener call notifyAll() on it to wake the monitor.
         */
        private final Object mLock = new Object();
        private LocalRenderer mRenderer;
        private LocalRendererListener mRendererListener;
        private StateManager<LocalRendererState, LocalRendererListener> mStateManager;
        /**
         * Written only by the monitor thread in singleTransition(); it always changes by one
         * ordinal step.
         */
        private RegistrationState mActualRegState;
        /**
         * The state the caller asked for. isEnabled() and isDestroyed() read this value, so they
         * change as soon as a setter returns, before the monitor has acted.
         */
        private RegistrationState mDesiredRegState;
        /**
         * A cap on the actual state. Lowering it below the actual state forces the monitor to step
         * down even when the desired state is higher. Each upward step raises it to the new state,
         * so a restart can later pull it down to force a step down and back up.
         */
        private RegistrationState mRequiredRegState;
        /**
         * Copied into each new NativeRenderer only when that object is created on the way to
         * ENABLED. Changing it afterwards takes effect only after the next total restart or
         * re-enable.
         */
        private boolean mHasVolumeConltol;
        private boolean mPublic;

        /**
         * Volume bounds on the native side: toDb(100) = 0 and toDb(0) = -10240, since 0 is raised
         * to the 0.01 bound, log10 gives -2, and -40 * 256 = -10240.
         */
        private static final int MIN_VOLUME_DB = toDb(0);
        private static final int MAX_VOLUME_DB = toDb(100);

        /**
         * Converts a percent to dB in units of 1/256 dB, computed as 10*log10(p/100) truncated to
         * whole dB and then multiplied by 256. For example, 50 gives -3.0103, truncated to -3, so
         * -768. The truncation happens before the multiply, so results are always multiples of
         * 256.
         */
        private static int toDb(final int percent) {
            return (int) (Math.log10(NumberUtils.clip(percent, 0.01, 100)) * 10 - 20) * 256;
        }

        /**
         * The inverse of toDb, giving 10^(db/2560 + 2) clipped to 0..100. For example, -768 gives
         * 10^1.7 = 50.1, so 50. The round trip is not exact: 60 goes to -512 and comes back as 63.
         */
        private static int toPercent(final int db) {
            return NumberUtils.clip((int) Math.pow(10.0, (db / 2560.0 + 2)), 0, 100);
        }

        /**
         * Both constructors start every state at DISABLED. They must call init() before
         * startStateMonitor(), because the monitor thread reads mRenderer and mStateManager.
         */
        private Registration(final LocalRenderer renderer) {
            mPublic = false;
            mActualRegState = RegistrationState.DISABLED;
            mDesiredRegState = RegistrationState.DISABLED;
            mRequiredRegState = RegistrationState.DISABLED;
            mHasVolumeConltol = true;
            init(renderer);
            startStateMonitor();
        }

        private Registration(final LocalRenderer renderer, final String friendlyName, final String modelName,
                             final String modelNumber, final String manufacturer, final String modelDesc,
                             final String udn, final Boolean isLocalDevice) {
            mPublic = false;
            mActualRegState = RegistrationState.DISABLED;
            mDesiredRegState = RegistrationState.DISABLED;
            mRequiredRegState = RegistrationState.DISABLED;
            mHasVolumeConltol = true;
            if (friendlyName != null) {
                mFriendlyName = friendlyName;
            }
            if (modelName != null) {
                mModelName = modelName;
            }
            if (modelNumber != null) {
                mModelNumber = modelNumber;
            }
            if (manufacturer != null) {
                mManufacturer = manufacturer;
            }
            if (modelDesc != null) {
                mModelDescription = modelDesc;
            }
            // Normalises the UDN: "abc" becomes "uuid:abc", while "" and "uuid:" both end up null,
            // so an empty id is never published.
            if (udn != null) {
                mUdn = udn;
                if (!mUdn.startsWith("uuid:")) {
                    mUdn = "uuid:" + mUdn;
                }
                if (mUdn.equals("uuid:")) {
                    mUdn = null;
                }
            }
            if (isLocalDevice != null) {
                mIsLocalDevice = isLocalDevice ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
            }

            init(renderer);
            startStateMonitor();
        }

        /**
         * Creates a state manager that starts at NullState and adds a renderer listener that only
         * wakes the monitor. The forwarding itself happens on the monitor thread, so
         * NativeRenderer event calls are made from that thread rather than from whichever thread
         * called stateChanged().
         */
        private void init(final LocalRenderer renderer) {
            mRenderer = renderer;
            mStateManager = new LocalRendererStateManager(renderer, AbstractStateManager.NotificationScheme.LATEST, LocalRendererState.NullState);

            mRendererListener = new LocalRendererAdapter() {
                @Override
                public void onStateChanged(LocalRenderer renderer, LocalRendererState oldState, LocalRendererState newState) {
                    synchronized (mLock) {
                        mLock.notifyAll();
                    }
                }
            };
            mRenderer.addRendererListener(mRendererListener);
        }

        /**
         * Names the thread after the friendly name with spaces replaced by underscores. For
         * example, "Living Room" gives "Living_Room_LocalRendererStateMonitor". The loop runs
         * until a step reaches DESTROYED.
         */
        private void startStateMonitor() {
            final String threadName = (mFriendlyName != null ? mFriendlyName.replaceAll(" ", "_") : "") + "_LocalRendererStateMonitor";
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Moves the actual registration state one step at a time towards the
                    // required/desired states, otherwise forwards renderer state changes.
                    while (mActualRegState != RegistrationState.DESTROYED) {
                        RegistrationState nextState = mActualRegState;
                        Log.v(TAG, threadName + " actual reg state in while loop: " + mActualRegState);
                        LocalRendererState newRendererState = null;

                        synchronized (mLock) {
                            // Stepping down takes priority: if the actual state is above either
                            // the cap or the target, the monitor drops one ordinal. For example,
                            // after destroy() a REGISTERED registration passes through ENABLED and
                            // DISABLED to DESTROYED, one transition per loop pass.
                            if (mActualRegState.ordinal() > mRequiredRegState.ordinal() || mActualRegState.ordinal() > mDesiredRegState.ordinal()) {
                                nextState = RegistrationState.values()[mActualRegState.ordinal() - 1];
                            } else if (mActualRegState.ordinal() < mDesiredRegState.ordinal()) {
                                nextState = RegistrationState.values()[mActualRegState.ordinal() + 1];
                                mRequiredRegState = nextState;
                            } else {
                                // At the target, the monitor forwards a snapshot only if a native
                                // renderer exists and the snapshot differs from the last one
                                // forwarded. Otherwise it sleeps until a setter or a renderer
                                // state change wakes it.
                                newRendererState = mRenderer.getState();
                                if (mNative == null || newRendererState.equals(mStateManager.getState())) {
                                    ThreadUtils.wait(mLock);
                                    continue;
                                }
                            }
                        }

                        if (nextState != mActualRegState) {
                            singleTransition(nextState);
                            // A step that didn't take (the native renderer could not be enabled)
                            // is tried again only when a setter or the renderer wakes the monitor,
                            // not at once and forever.
                            if (mActualRegState != nextState) {
                                synchronized (mLock) {
                                    ThreadUtils.wait(mLock);
                                }
                            }
                        }
                        else if (mNative != null) {
                            // setState makes Registration's state manager diff against the last
                            // forwarded snapshot and call the NativeRenderer's listener methods,
                            // which emit the matching events.
                            mStateManager.setState(newRendererState);
                        }
                    }
                }
            }, threadName) {
                // setDaemon must precede super.start(), so the monitor never keeps the process
                // alive on its own.
                @Override
                public synchronized void start() {
                    setDaemon(true);
                    super.start();
                }
            };
            thread.start();
        }

        /**
         * Performs one adjacent-state step and records it in mActualRegState, except when enabling
         * fails. In that case the nested DISABLED step deletes the new native object and the early
         * return leaves the state at DISABLED.
         */
        private void singleTransition(final RegistrationState desiredState) {
            Log.i(TAG, "singleTransition: " + desiredState);
            switch (desiredState) {
                case ENABLED:
                    // Coming up from DISABLED, a new NativeRenderer is created, subscribed to
                    // state forwarding, given the volume-control flag and enabled. Arriving at
                    // ENABLED from REGISTERED instead calls disableLdmrAsUpnp() on the existing
                    // object.
                    if (mActualRegState == RegistrationState.DISABLED) {
                        mNative = new NativeRenderer();
                        mStateManager.addStateListener(mNative);
                        if (!mHasVolumeConltol)
                            mNative.disableVolumeControl();
                        final int ret = mNative.enable();
                        if (ret != 0) {
                            Log.w(TAG, "Cannot enable renderer, return code:  " + ret);
                            singleTransition(RegistrationState.DISABLED);
                            return;
                        }
                    } else if (mNative != null)
                        mNative.disableLdmrAsUpnp();
                    break;
                // Reached only by stepping up from ENABLED, so mNative has already been created.
                case REGISTERED:
                    mNative.enableLdmrAsUpnp();
                    break;
                // Reached from ENABLED or from a failed enable, both of which leave mNative set.
                // Afterwards the next enable builds a new object, which picks up the current model
                // name and UDN.
                case DISABLED:
                    mNative.delete();
                    mStateManager.removeStateListener(mNative);
                    mNative = null;
                    break;
                // Unhooks from the renderer and calls its onDestroyed(); once this state is
                // recorded, the monitor loop exits.
                case DESTROYED:
                    mRenderer.removeRendererListener(mRendererListener);
                    mRenderer.onDestroyed();
                    break;
                default:
                    break;
            }
            mActualRegState = desiredState;
        }

        /**
         * The target and the cap both become DESTROYED, so the monitor steps all the way down. A
         * second call throws IllegalStateException, but notifyAll still runs in the finally block.
         */
        public void destroy() throws IllegalStateException {
            synchronized (mLock) {
                try {
                    checkDestroyed();
                    mDesiredRegState = RegistrationState.DESTROYED;
                    mRequiredRegState = mDesiredRegState;
                } finally {
                    mLock.notifyAll();
                }
            }
        }

        /**
         * Changes the target only between ENABLED and REGISTERED. If the registration is DISABLED,
         * the flag is just stored, and enable() reads it later. Going private also caps the state
         * at ENABLED so that a REGISTERED renderer steps down right away.
         */
        public void setPublic(final boolean pub) throws IllegalStateException {
            synchronized (mLock) {
                try {
                    checkDestroyed();
                    if (mPublic != pub) {
                        mPublic = pub;
                        if (mPublic) {
                            if (mDesiredRegState == RegistrationState.ENABLED) {
                                mDesiredRegState = RegistrationState.REGISTERED;
                            }
                        } else {
                            if (mDesiredRegState == RegistrationState.REGISTERED) {
                                mDesiredRegState = RegistrationState.ENABLED;
                            }
                            if (mRequiredRegState.ordinal() > RegistrationState.ENABLED.ordinal()) {
                                mRequiredRegState = RegistrationState.ENABLED;
                            }
                        }
                    }
                } finally {
                    mLock.notifyAll();
                }
            }
        }

        public boolean isPublic() {
            return mPublic;
        }

        /**
         * Targets REGISTERED when public and ENABLED otherwise; the monitor then steps up from the
         * current state.
         */
        public void enable() throws IllegalStateException {
            synchronized (mLock) {
                try {
                    checkDestroyed();
                    if (mPublic) {
                        mDesiredRegState = RegistrationState.REGISTERED;
                    } else {
                        mDesiredRegState = RegistrationState.ENABLED;
                    }
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                    throw ex;
                } finally {
                    mLock.notifyAll();
                }
            }
        }

        /**
         * Caps the state at DISABLED as well as targeting it, so the monitor steps down even if
         * the cap had been raised.
         */
        public void disable() throws IllegalStateException {
            synchronized (mLock) {
                try {
                    checkDestroyed();
                    mDesiredRegState = RegistrationState.DISABLED;
                    if (mRequiredRegState.ordinal() > RegistrationState.DISABLED.ordinal()) {
                        mRequiredRegState = RegistrationState.DISABLED;
                    }
                } finally {
                    mLock.notifyAll();
                }
            }
        }

        private void checkDestroyed() throws IllegalStateException {
            if (isDestroyed()) {
                throw new IllegalStateException("destroyed");
            }
        }

        public boolean isDestroyed() {
            return mDesiredRegState == RegistrationState.DESTROYED;
        }

        /**
         * True once enable() has been called, even before the monitor reaches ENABLED, because it
         * reads the desired state.
         */
        public boolean isEnabled() {
            return mDesiredRegState.ordinal() >= RegistrationState.ENABLED.ordinal();
        }

        /**
         * A partial restart caps the state at ENABLED, so a REGISTERED renderer steps down and
         * back up while an ENABLED one is unaffected. A total restart caps at DISABLED, so the
         * native object is deleted and recreated on the way back up.
         */
        private void restart(final boolean totalRestart) throws IllegalStateException {
            synchronized (mLock) {
                try {
                    checkDestroyed();
                    if (totalRestart) {
                        // A total restart is used for the model name and UDN because the
                        // NativeRenderer constructor passes both to LDMR2, so only a new object
                        // carries the new values.
                        mRequiredRegState = RegistrationState.DISABLED;
                    } else if (mRequiredRegState.ordinal() > RegistrationState.ENABLED.ordinal()) {
                        mRequiredRegState = RegistrationState.ENABLED;
                    }
                } finally {
                    mLock.notifyAll();
                }
            }
        }

        public LocalRenderer getRenderer() {
            return mRenderer;
        }

        public String getFriendlyName() {
            return mFriendlyName;
        }

        /**
         * The value is compared before null is turned into "", and a change triggers a partial
         * restart; the other description setters work the same way, except setModelName and
         * setUdn, which use a total restart.
         */
        public void setFriendlyName(final String friendlyName) {
            if (!TextUtils.areEqual(mFriendlyName, friendlyName)) {
                mFriendlyName = TextUtils.toEmptyIfNull(friendlyName);
                restart(false);
            }
        }

        /**
         * Not synchronized and does not restart; it takes effect only when the next NativeRenderer
         * is created.
         */
        public void disableVolumeControl() {
            mHasVolumeConltol = false;
        }

        public boolean getIsLocalDevice() {
            return Boolean.parseBoolean(mIsLocalDevice);
        }

        public void setIsLocalDevice(final boolean isLocal) {
            if (isLocal != Boolean.parseBoolean(mIsLocalDevice)) {
                mIsLocalDevice = String.valueOf(isLocal);
                restart(false);
            }
        }

        public String getManufacturer() {
            return mManufacturer;
        }

        public void setManufacturer(final String manufacturer) {
            if (!TextUtils.areEqual(mManufacturer, manufacturer)) {
                mManufacturer = TextUtils.toEmptyIfNull(manufacturer);
                restart(false);
            }
        }

        public String getModelName() {
            return mModelName;
        }

        public void setModelName(final String modelName) {
            if (!TextUtils.areEqual(mModelName, modelName)) {
                mModelName = TextUtils.toEmptyIfNull(modelName);
                restart(true);
            }
        }

        public String getUdn() {
            return mUdn;
        }

        /**
         * Applies the same "uuid:" normalisation as the constructor, so "abc" and "uuid:abc" count
         * as the same UDN and do not trigger a restart.
         */
        public void setUdn(final String modelUdn) {
            String udn = modelUdn;
            if (udn != null) {
                if (!udn.startsWith("uuid:")) {
                    udn = "uuid:" + udn;
                }
                if (udn.equals("uuid:")) {
                    udn = null;
                }
            }
            if (!TextUtils.areEqual(mUdn, udn)) {
                mUdn = udn;
                restart(true);
            }
        }

        public String getModelNumber() {
            return mModelNumber;
        }

        public void setModelNumber(final String modelNumber) {
            if (!TextUtils.areEqual(mModelNumber, modelNumber)) {
                mModelNumber = TextUtils.toEmptyIfNull(modelNumber);
                restart(false);
            }
        }

        public String getModelDescription() {
            return mModelDescription;
        }

        public void setModelDescription(final String modelDescription) {
            if (!TextUtils.areEqual(mModelDescription, modelDescription)) {
                mModelDescription = TextUtils.toEmptyIfNull(modelDescription);
                restart(false);
            }
        }

        /**
         * Returns the live list, which NativeRenderer indexes directly; icons should be added
         * before enabling, since the icon methods read the list on every call.
         */
        public List<IconInfo> icons() {
            return mIcons;
        }

        private NativeRenderer mNative;

        /**
         * The monitor moves only between neighbouring ordinals, and it compares states by ordinal,
         * so the declaration order defines the whole up and down path.
         */
        private enum RegistrationState {
            // "Normal" states ordered by depth
            DESTROYED,
            DISABLED,
            ENABLED,
            REGISTERED;
        }

        /**
         * Adapts the renderer to LDMR2. The overrides turn native requests into LocalRenderer
         * calls and MediaControlResult codes, and the listener methods turn forwarded state
         * changes into event calls that all carry mPlayState.
         */
        private class NativeRenderer extends LDMR2 implements LocalRendererListener {
            private static final String TAG = "NativeRenderer";
            /**
             * Updated in onStateChanged, which the state manager always calls before the per-field
             * callbacks, so each event carries the new status code.
             */
            private int mPlayState = RendererStatus.STOPPED.getCode();
            boolean mHasVolumeControl = true;

            /**
             * Reads the enclosing Registration's model name and UDN at construction, which is why
             * changing either requires a total restart.
             */
            NativeRenderer() {
                super(mModelName, mUdn);
            }

            /**
             * Builds the device description as concatenated elements, each field falling back if
             * empty. The friendly name falls back to the model name and then the default; the
             * description falls back to the resolved model name. The UDN element is left out when
             * there is no UDN.
             */
            @Override
            public String getDeviceInfo() {
                final String friendlyName;
                if (!TextUtils.isEmpty(mFriendlyName)) {
                    friendlyName = mFriendlyName;
                } else if (!TextUtils.isEmpty(mModelName)) {
                    friendlyName = mModelName;
                } else {
                    friendlyName = DEFAULT_FRIENDLY_NAME;
                }

                final String modelName;
                if (!TextUtils.isEmpty(mModelName)) {
                    modelName = mModelName;
                } else {
                    modelName = DEFAULT_MODEL_NAME;
                }

                final String modelDescription;
                if (!TextUtils.isEmpty(mModelDescription)) {
                    modelDescription = mModelDescription;
                } else {
                    modelDescription = modelName;
                }

                final String modelNumber;
                if (!TextUtils.isEmpty(mModelNumber)) {
                    modelNumber = mModelNumber;
                } else {
                    modelNumber = DEFAULT_MODEL_NUMBER;
                }

                final String manufacturer;
                if (!TextUtils.isEmpty(mManufacturer)) {
                    manufacturer = mManufacturer;
                } else {
                    manufacturer = DEFAULT_MANUFACTURER;
                }

                StringBuilder deviceProps = new StringBuilder();
                append(deviceProps, "friendlyName", friendlyName);
                append(deviceProps, "manufacturer", manufacturer);
                append(deviceProps, "modelName", modelName);
                append(deviceProps, "modelNumber", modelNumber);
                append(deviceProps, "modelDescription", modelDescription);
                append(deviceProps, "dlnaVersion", DLNA_VERSION);
                append(deviceProps, "upnpVersion", UPNP_VERSION);
                if (!TextUtils.isEmpty(mUdn)) {
                    append(deviceProps, "UDN", mUdn);
                }
                append(deviceProps, "isLocalDevice", mIsLocalDevice);

                if (Log.isLoggable(TAG, LogLevel.VERBOSE)) {
                    Log.v(TAG, "getDeviceInfo : " + deviceProps.toString());
                }

                return deviceProps.toString();
            }

            /**
             * Writes <name>value</name> with the value inserted unchanged.
             */
            private void append(final StringBuilder sb, final String elementName, final String elementValue) {
                sb.append('<').append(elementName).append('>');
                sb.append(elementValue);
                sb.append('<').append('/').append(elementName).append('>');
            }

            /**
             * Serves icon bytes only for local file paths. An empty or http(s) URL returns null,
             * because such icons are offered through getIconUrl() instead. Read or open failures
             * are logged and also return null.
             */
            @Override
            public byte[] getIcon(final int iconIndex, int dataOffset) {
                final IconInfo icon = mIcons.get(iconIndex);
                byte[] retBuf = null;

                if (TextUtils.isEmpty(icon.url) || icon.url.startsWith("http://") || icon.url.startsWith("https://")) {
                    return retBuf;
                }

                final ByteArrayOutputStream baos = new ByteArrayOutputStream();

                FileInputStream iStream = null;
                try {
                    iStream = new FileInputStream(new File(icon.url));
                    final byte[] buffer = new byte[1024];

                    int len;
                    // Reads 1024-byte chunks until read() returns -1, collecting the whole file.
                    while ((len = iStream.read(buffer)) > 0) {
                        baos.write(buffer, 0, len);
                    }
                    retBuf = baos.toByteArray();
                    iStream.close();
                } catch (FileNotFoundException ex) {
                    Log.e(TAG, "RendererProxy icon path invalid.");
                } catch (IOException ex) {
                    Log.e(TAG, "Unable to read RendererProxy icon file.");
                } finally {
                    if (iStream != null) {
                        try {
                            iStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                return retBuf;
            }

            @Override
            public int getIconCount() {
                return mIcons.size();
            }

            @Override
            public int getIconWidth(final int iconIndex) {
                return mIcons.get(iconIndex).width;
            }

            @Override
            public int getIconHeight(final int iconIndex) {
                return mIcons.get(iconIndex).height;
            }

            @Override
            public String getIconMimeType(final int iconIndex) {
                return mIcons.get(iconIndex).mimeType;
            }

            /**
             * The counterpart of getIcon(): it returns the URL only for http or https icons and ""
             * for local files, so each icon is offered in exactly one form.
             */
            @Override
            public String getIconUrl(final int iconIndex) {
                final IconInfo icon = mIcons.get(iconIndex);
                return icon.url.startsWith("http://") || icon.url.startsWith("https://") ? icon.url : "";
            }

            @Override
            public boolean hasVolumeControl() {
                return mHasVolumeControl;
            }

            public void disableVolumeControl() {
                mHasVolumeControl = false;
            }

            @Override
            public boolean getMute() {
                return mRenderer.getState().isMuted();
            }

            @Override
            public String[] getNextPlayinfo() {
                return toPlayinfo(mRenderer.getState().getNextItem());
            }

            @Override
            public String[] getPlayinfo() {
                return toPlayinfo(mRenderer.getState().getCurrentItem());
            }

            /**
             * Returns a two-element array {url, metadata XML}. A null resource gives {"", ""}, and
             * a resource of UNKNOWN media type keeps its URL but sends empty metadata.
             */
            private String[] toPlayinfo(final MediaResource resource) {
                return new String[]{
                        resource == null ? "" : resource.getUrl(),
                        (resource == null) || (resource.getMediaType() == MediaType.UNKNOWN) ? "" : resource.getMediaObjectMetadata().toXML()
                };
            }

            /**
             * Answers the transport-actions property from the live action set; every other guid is
             * looked up in the renderer's RendererMetadata.
             */
            @Override
            public String getProperty(final String guid, final int index) {
                if (guid.equals("DmrPropCurrentTransportActions")) {
                    final MutableState state = mRenderer.mutableState();
                    final Set<RendererAction> availableActions;
                    // The set is copied under the MutableState lock because getAvailableActions()
                    // returns a read-only view of the set itself, which another thread could clear
                    // or refill during the iteration.
                    synchronized (state.mLock) {
                        availableActions = new LinkedHashSet<>(state.getAvailableActions());
                    }
                    // Joins the action names with commas and no trailing comma; an empty action
                    // set yields "".
                    int actionsIndex = 0;
                    int actionsSize = availableActions.size();
                    StringBuilder mediaControlString = new StringBuilder();
                    Iterator<RendererAction> actionIterator = availableActions.iterator();
                    while (actionIterator.hasNext()) {
                        mediaControlString.append(actionIterator.next().getActionName());
                        actionsIndex++;
                        if (actionsIndex < actionsSize) {
                            mediaControlString.append(",");
                        }
                    }
                    return mediaControlString.toString();
                } else {
                    return mRenderer.properties().getValue(guid, index);
                }
            }

            @Override
            public String getProtocolInfo() {
                return mRenderer.getProtocolsString();
            }

            @Override
            public int getPlayState() {
                return mRenderer.getState().getStatus().getCode();
            }

            @Override
            public long getPositionMs() {
                return mRenderer.getPositionMillis();
            }

            @Override
            public long getPositionBytes() {
                return mRenderer.getPositionBytes();
            }

            @Override
            public long getDurationMs() {
                return mRenderer.getState().getDuration();
            }

            @Override
            public long getContentLength() {
                return mRenderer.getState().getContentLength();
            }

            @Override
            public int getParentalRating() {
                return mRenderer.getState().getParentalRating();
            }

            @Override
            public int getVolumeDb() {
                return toDb(mRenderer.getState().getVolume());
            }

            @Override
            public int getMinVolumeDb() {
                return MIN_VOLUME_DB;
            }

            @Override
            public int getMaxVolumeDb() {
                return MAX_VOLUME_DB;
            }

            @Override
            public int getVolumePercent() {
                return mRenderer.getState().getVolume();
            }

            @Override
            public String ioctl(final String ioctlParam) {
                return mRenderer.ioctl(ioctlParam);
            }

            @Override
            public int play() {
                return mRenderer.play().getResultCode();
            }

            /**
             * (0, 0) means a plain play. A positive time is tried first, and a positive byte
             * offset is used only if the time attempt returned NOT_IMPLEMENTED or no time was
             * given. For example, (0, 5000) calls playFromBytePosition(5000), while negative
             * values fall through to NOT_IMPLEMENTED.
             */
            @Override
            public int playFromPosition(final long positionTimeMs, final long positionBytes) {
                if (positionTimeMs == 0 && positionBytes == 0) {
                    return mRenderer.play().getResultCode();
                }
                if (positionTimeMs > 0) {
                    MediaControlResult result = mRenderer.playFromTimePosition(positionTimeMs);
                    if (result != MediaControlResult.NOT_IMPLEMENTED) {
                        return result.getResultCode();
                    }
                }
                if (positionBytes > 0) {
                    MediaControlResult result = mRenderer.playFromBytePosition(positionBytes);
                    if (result != MediaControlResult.NOT_IMPLEMENTED) {
                        return result.getResultCode();
                    }
                }
                return MediaControlResult.NOT_IMPLEMENTED.getResultCode();
            }

            @Override
            public int seekBytes(final long newPositionBytes) {
                return mRenderer.seekBytes(newPositionBytes).getResultCode();
            }

            @Override
            public int seekTime(final long newPositionMs) {
                return mRenderer.seekMillis(newPositionMs).getResultCode();
            }

            @Override
            public int setMute(boolean mute) {
                return mRenderer.setMuted(mute).getResultCode();
            }

            /**
             * Null bytes leave the metadata null. If MediaResource.newMediaItem rejects the input,
             * a null item is passed on, so the renderer's setNextMediaItem must handle null.
             */
            @Override
            public int setNextPlayinfo(@Nullable final String url, @Nullable final byte[] nextMetadataBytes) {
                MediaResource item = null;
                String metadata = null;
                if (nextMetadataBytes != null) {
                    try {
                        metadata = new String(nextMetadataBytes, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.w(TAG, "setNextPlayinfo() UnsupportedEncodingException " + e);
                    }
                }
                try {
                    item = MediaResource.newMediaItem(url, metadata);
                } catch (IllegalArgumentException ex) {
                    // malformed input leaves the next item null
                }
                return mRenderer.setNextMediaItem(item).getResultCode();
            }

            @Override
            public int setPause(final boolean pause) {
                return mRenderer.setPaused(pause).getResultCode();
            }

            /**
             * Any failure, including null metadataBytes, is logged and turns into
             * setCurrentMediaItem(null).
             */
            @Override
            public int setPlayinfo(final String url, final byte[] metadataBytes) {
                MediaResource item = null;
                try {
                    final String metadata = new String(metadataBytes, "UTF-8");
                    item = MediaResource.newMediaItem(url, metadata);
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());
                }
                return mRenderer.setCurrentMediaItem(item).getResultCode();
            }

            @Override
            public int setProperty(final String guid, final int nIndex, final String value) {
                return mRenderer.setProperty(guid, nIndex, value).getResultCode();
            }

            /**
             * Accepts only -10240..0 in 1/256 dB, converts with toPercent, and otherwise returns
             * INVALID_ARGS_RESPONSE. For example, -768 sets 50%.
             */
            @Override
            public int setVolumeDb(final int volumeDb) {
                if (MAX_VOLUME_DB >= volumeDb && volumeDb >= MIN_VOLUME_DB) {
                    final int volumePercent = toPercent(volumeDb);
                    return mRenderer.setVolume(volumePercent).getResultCode();
                }
                return MediaControlResult.INVALID_ARGS_RESPONSE.getResultCode();
            }

            /**
             * Values outside 0..100 are rejected instead of clipped.
             */
            @Override
            public int setVolumePercent(final int volumePercent) {
                if (100 >= volumePercent && volumePercent >= 0) {
                    return mRenderer.setVolume(volumePercent).getResultCode();
                }
                return MediaControlResult.INVALID_ARGS_RESPONSE.getResultCode();
            }

            /**
             * Calls disable() unless isDestroyed() reports true, swallows IllegalStateException,
             * and reports SUCCESS whatever happened.
             */
            @Override
            public int shutdown() {
                try {
                    if (!isDestroyed()) {
                        disable();
                    }
                } catch (IllegalStateException e) {
                }
                return MediaControlResult.SUCCESS.getResultCode();
            }

            @Override
            public int skipToNext() {
                return mRenderer.skipToNext().getResultCode();
            }

            @Override
            public int skipToPrev() {
                return mRenderer.skipToPrev().getResultCode();
            }

            @Override
            public int stop() {
                return mRenderer.stop().getResultCode();
            }

            @Override
            public void onStateChanged(final LocalRenderer renderer, final LocalRendererState oldState, final LocalRendererState newState) {
                mPlayState = newState.getStatus().getCode();
            }

            @Override
            public void onStatusChanged(LocalRenderer renderer, RendererStatus oldStatus, RendererStatus newStatus) {
                eventState(mPlayState);
            }

            @Override
            public void onErrorStateChanged(final LocalRenderer renderer, final RendererErrorStatus errorStatus) {
                eventStatus(mPlayState, errorStatus.getStringCode());
            }

            /**
             * A null new item is sent as empty URL and metadata; the metadata here comes from
             * toString(), while getPlayinfo uses toXML().
             */
            @Override
            public void onCurrentItemChanged(final LocalRenderer renderer, final MediaResource oldItem, final MediaResource newItem) {
                String url = "";
                String metadata = "";
                if (newItem != null) {
                    url = TextUtils.toEmptyIfNull(newItem.getUrl());
                    metadata = newItem.getMediaObjectMetadata().toString();
                }
                eventPlayinfo(mPlayState, url, metadata);
            }

            @Override
            public void onNextItemChanged(final LocalRenderer renderer, final MediaResource oldItem, final MediaResource newItem) {
                String url = "";
                String metadata = "";
                if (newItem != null) {
                    url = TextUtils.toEmptyIfNull(newItem.getUrl());
                    metadata = newItem.getMediaObjectMetadata().toString();
                }
                eventNextPlayinfo(mPlayState, url, metadata);
            }

            /**
             * The native side receives the actions as a bitfield from RendererAction.toBits rather
             * than as names.
             */
            @Override
            public void onAvailableActionsChanged(LocalRenderer renderer, Set<RendererAction> oldActions, Set<RendererAction> newActions) {
                eventAvailableActionsBitfield(mPlayState, RendererAction.toBits(newActions));
            }

            @Override
            public void onDurationChanged(final LocalRenderer renderer, long oldDurationMillis, final long newDurationMillis) {
                eventDuration(mPlayState, newDurationMillis);
            }

            @Override
            public void onContentLengthChanged(final LocalRenderer renderer, final long oldContentLength, final long newContentLength) {
            }

            @Override
            public void onParentalRatingChanged(final LocalRenderer renderer, final int oldParentalRatingCode, final int newParentalRatingCode) {
                eventParentalRating(mPlayState, newParentalRatingCode);
            }

            /**
             * Each volume event carries both the percent and its 1/256 dB value from toDb.
             */
            @Override
            public void onVolumeChanged(final LocalRenderer renderer, final int oldPercent, final int newPercent) {
                eventVolume(mPlayState, newPercent, toDb(newPercent));
            }

            @Override
            public void onMuteChanged(final LocalRenderer renderer, final boolean oldMuted, final boolean newMuted) {
                eventMute(mPlayState, newMuted);
            }

            @Override
            public void onBrightnessChanged(final LocalRenderer renderer, final int oldPercent, final int newPercent) {
                eventBrightness(mPlayState, newPercent);
            }

            @Override
            public void onContrastChanged(final LocalRenderer renderer, final int oldPercent, final int newPercent) {
                eventContrast(mPlayState, newPercent);
            }

            @Override
            public void onLoudnessChanged(final LocalRenderer renderer, final boolean oldLoudness, final boolean newLoudness) {
                eventLoudness(mPlayState, newLoudness);
            }

            @Override
            public void onBufferingChanged(final LocalRenderer renderer, final int oldPercent, final int newPercent) {
            }

            @Override
            public void onSizeChanged(LocalRenderer mRenderer, int oldWidth, int newWidth, int oldHeight, int newHeight) {
            }
        }
    }

    /**
     * Turns whole-state snapshots into targeted callbacks: onStateChanged first, then one callback
     * for each field group that differs, always in the same order.
     */
    static class LocalRendererStateManager extends AbstractStateManager<LocalRendererState, LocalRendererListener> {
        private final LocalRenderer mRenderer;

        public LocalRendererStateManager(final LocalRenderer renderer, final NotificationScheme notificationScheme, final LocalRendererState initialState) {
            super(notificationScheme, initialState);
            mRenderer = renderer;
        }

        @Override
        protected void notifyStateChanged(final LocalRendererListener listener, LocalRendererState oldState, final LocalRendererState newState) {
            // Nothing is sent when the same snapshot object is passed twice or the new state is
            // null; a null old state is compared as NullState.
            if (oldState == newState || newState == null) {
                return;
            }
            if (oldState == null) {
                oldState = LocalRendererState.NullState;
            }
            // An equal but separate snapshot also produces no callbacks, so calling stateChanged()
            // with no real edits notifies nobody.
            if (oldState.equals(newState)) {
                return;
            }

            listener.onStateChanged(mRenderer, oldState, newState);
            // Status is compared by reference, and only the new error status is passed to the
            // error callback.
            if (oldState.status != newState.status) {
                Log.v(TAG, "notifyStateChanged status: " + oldState.getStatus() + " -> " + newState.getStatus());
                listener.onStatusChanged(mRenderer, oldState.status, newState.status);
            }
            if (oldState.error != newState.error) {
                Log.v(TAG, "notifyStateChanged error: " + oldState.getErrorStatus() + " -> " + newState.getErrorStatus());
                listener.onErrorStateChanged(mRenderer, newState.getErrorStatus());
            }
            if (!ObjectUtils.equal(oldState.mCurrentItem, newState.mCurrentItem)) {
                Log.v(TAG, "notifyStateChanged current item: " + oldState.mCurrentItem + " -> " + newState.mCurrentItem);
                listener.onCurrentItemChanged(mRenderer, oldState.mCurrentItem, newState.mCurrentItem);
            }
            if (!ObjectUtils.equal(oldState.mNextItem, newState.mNextItem)) {
                Log.v(TAG, "notifyStateChanged next item: " + oldState.mNextItem + " -> " + newState.mNextItem);
                listener.onNextItemChanged(mRenderer, oldState.mNextItem, newState.mNextItem);
            }
            if (!ObjectUtils.equal(oldState.availableActionsEnumSet, newState.availableActionsEnumSet)) {
                Log.v(TAG, "notifyStateChanged available actions");
                listener.onAvailableActionsChanged(mRenderer, oldState.readOnlyAvailableActions, newState.readOnlyAvailableActions);
            }
            if (oldState.duration != newState.duration) {
                Log.v(TAG, "notifyStateChanged duration: " + oldState.duration + " -> " + newState.duration);
                listener.onDurationChanged(mRenderer, oldState.duration, newState.duration);
            }
            if (oldState.contentLength != newState.contentLength) {
                Log.v(TAG, "notifyStateChanged content length: " + oldState.contentLength + " -> " + newState.contentLength);
                listener.onContentLengthChanged(mRenderer, oldState.contentLength, newState.contentLength);
            }
            if (oldState.parentalRating != newState.parentalRating) {
                Log.v(TAG, "notifyStateChanged parental rating: " + oldState.parentalRating + " -> " + newState.parentalRating);
                listener.onParentalRatingChanged(mRenderer, oldState.parentalRating, newState.parentalRating);
            }
            if (oldState.volume != newState.volume) {
                Log.v(TAG, "notifyStateChanged volume: " + oldState.volume + " -> " + newState.volume);
                listener.onVolumeChanged(mRenderer, oldState.volume, newState.volume);
            }
            if (oldState.muted != newState.muted) {
                Log.v(TAG, "notifyStateChanged muted: " + oldState.muted + " -> " + newState.muted);
                listener.onMuteChanged(mRenderer, oldState.muted, newState.muted);
            }
            if (oldState.contrast != newState.contrast) {
                Log.v(TAG, "notifyStateChanged contrast: " + oldState.contrast + " -> " + newState.contrast);
                listener.onContrastChanged(mRenderer, oldState.contrast, newState.contrast);
            }
            if (oldState.brightness != newState.brightness) {
                Log.v(TAG, "notifyStateChanged brightness: " + oldState.brightness + " -> " + newState.brightness);
                listener.onBrightnessChanged(mRenderer, oldState.brightness, newState.brightness);
            }
            if (oldState.loudness != newState.loudness) {
                Log.v(TAG, "notifyStateChanged loudness: " + oldState.loudness + " -> " + newState.loudness);
                listener.onLoudnessChanged(mRenderer, oldState.loudness, newState.loudness);
            }
            // Every buffering change is notified, but only new values that are multiples of 20 (0,
            // 20, 40, ...) are logged.
            if (oldState.bufferpercent != newState.bufferpercent) {
                if (newState.bufferpercent % 20 == 0) {
                    Log.v(TAG, "notifyStateChanged bufferpercent: " + oldState.bufferpercent + " -> " + newState.bufferpercent);
                }
                listener.onBufferingChanged(mRenderer, oldState.bufferpercent, newState.bufferpercent);
            }
            // One size callback covers a change in width, height or both.
            if (oldState.mHeight != newState.mHeight || oldState.mWidth != newState.mWidth) {
                Log.v(TAG, "notifyStateChanged height: " + oldState.mHeight + " -> " + newState.mHeight);
                Log.v(TAG, "notifyStateChanged width: " + oldState.mWidth + " -> " + newState.mWidth);
                listener.onSizeChanged(mRenderer, oldState.mWidth, newState.mWidth, oldState.mHeight, newState.mHeight);
            }
        }

        /**
         * A newly added listener receives the given initial state as a change from NullState, so
         * it gets a callback for every field that differs from NullState.
         */
        @Override
        protected void onListenerAdded(final LocalRendererListener listener, final LocalRendererState initialState) {
            notifyStateChanged(listener, LocalRendererState.NullState, initialState);
        }
    }

    /**
     * The editable state that a renderer subclass owns. Only the available-action set is guarded
     * by mLock, and no setter notifies anyone; publish changes with LocalRenderer.stateChanged().
     */
    public static class MutableState extends LocalRendererState {
        private static final long serialVersionUID = 1L;
        /**
         * The action set's hash at the time of the last hashCode() call; it is used to detect when
         * the set was changed in place.
         */
        private transient int mActionsHashcode;
        /**
         * Guards availableActionsEnumSet; NativeRenderer.getProperty also locks on it.
         */
        private final Object mLock = new Object();

        private MutableState() {
        }

        public void setStatus(final RendererStatus status) {
            this.status = status;
        }

        public void setErrorWithStatus(final boolean error, final RendererErrorStatus errorStatus) {
            this.error = error;
            mErrorStatus = errorStatus;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setContentLength(long contentLength) {
            this.contentLength = contentLength;
        }

        public void setParentalRating(final int rating) {
            parentalRating = rating;
        }

        public void setVolume(int volume) {
            this.volume = volume;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }

        public void setContrast(int contrast) {
            this.contrast = contrast;
        }

        public void setBrightness(int brightness) {
            this.brightness = brightness;
        }

        public void setBufferPercent(int bufferpercent) {
            this.bufferpercent = bufferpercent;
        }

        public void setLoudness(boolean loudness) {
            this.loudness = loudness;
        }

        public void setSize(final int width, final int height) {
            mWidth = width;
            mHeight = height;
        }

        /**
         * Returns a read-only view of the set itself rather than a copy, so later changes show
         * through it; callers that iterate from another thread should copy it under mLock.
         */
        @Override
        public Set<RendererAction> getAvailableActions() {
            synchronized (mLock) {
                return Collections.unmodifiableSet(availableActionsEnumSet);
            }
        }

        /**
         * Sets the currently available media controls for the application to manipulate local playback.
         *
         * @param availableActions The actions to make available.
         */
        public void setAvailableActions(final Set<RendererAction> availableActions) {
            // Clears and refills in one locked block, so a reader holding mLock never sees the set
            // half replaced.
            synchronized (mLock) {
                availableActionsEnumSet.clear();
                availableActionsEnumSet.addAll(availableActions);
            }
        }

        public void addAvailableActions(Set<RendererAction> addedActions) {
            synchronized (mLock) {
                availableActionsEnumSet.addAll(addedActions);
            }
        }

        public void removeAvailableActions(Set<RendererAction> removedActions) {
            synchronized (mLock) {
                availableActionsEnumSet.removeAll(removedActions);
            }
        }

        /**
         * A null item forces NO_MEDIA_PRESENT. A non-null item moves NO_MEDIA_PRESENT to STOPPED
         * and leaves any other status, such as PLAYING, unchanged.
         */
        public void setCurrentItem(final MediaResource currentItem) {
            mCurrentItem = currentItem;
            if (currentItem == null) {
                setStatus(RendererStatus.NO_MEDIA_PRESENT);
            } else if (getStatus().equals(RendererStatus.NO_MEDIA_PRESENT)) {
                setStatus(RendererStatus.STOPPED);
            }
        }

        public void setNextItem(final MediaResource nextItem) {
            mNextItem = nextItem;
        }

        /**
         * The action set is changed in place, so mHashCode is cleared whenever that set's hash
         * differs from the one seen last time, making super.hashCode() reflect the new actions.
         */
        @Override
        public int hashCode() {
            final int actionsHashcode = availableActionsEnumSet.hashCode();
            if (mActionsHashcode != actionsHashcode) {
                mActionsHashcode = actionsHashcode;
                mHashCode = 0;
            }
            return super.hashCode();
        }

        /**
         * Rebuilds the action set from the status. PLAYING or TRANSITIONING allow PAUSE and STOP,
         * while PAUSED_PLAYBACK and STOPPED allow PLAY and STOP. Each seek capability adds its own
         * action plus SEEK. For example, PAUSED_PLAYBACK with canSeekMillis gives {PLAY, STOP,
         * SEEK_MILLIS, SEEK}.
         */
        public void updateAvailableActions(final boolean canSeekMillis, final boolean canSeekBytes) {
            final Set<RendererAction> newActions = EnumSet.noneOf(RendererAction.class);
            boolean isPlayReady = false;
            // NO_MEDIA_PRESENT and any other status produce an empty set, even when seeking is
            // possible.
            switch (status) {
                case TRANSITIONING:
                case PLAYING:
                    newActions.add(RendererAction.PAUSE);
                    newActions.add(RendererAction.STOP);
                    isPlayReady = true;
                    break;
                case PAUSED_PLAYBACK:
                    newActions.add(RendererAction.PLAY);
                    newActions.add(RendererAction.STOP);
                    isPlayReady = true;
                    break;
                case STOPPED:
                    newActions.add(RendererAction.PLAY);
                    newActions.add(RendererAction.STOP);
                    isPlayReady = true;
                    break;
                case NO_MEDIA_PRESENT:
                default:
                    isPlayReady = false;
            }
            if (isPlayReady && canSeekMillis) {
                newActions.add(RendererAction.SEEK_MILLIS);
                newActions.add(RendererAction.SEEK);
            }
            if (isPlayReady && canSeekBytes) {
                newActions.add(RendererAction.SEEK_BYTES);
                newActions.add(RendererAction.SEEK);
            }
            // Replaces the whole set under the lock; listeners learn of it only after the next
            // stateChanged().
            setAvailableActions(newActions);
        }
    }
}
