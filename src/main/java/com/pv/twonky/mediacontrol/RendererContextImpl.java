/*
 * Binds one native renderer control-point context, identified by mContext, to the RendererContext
 * interface. Most methods first call checkValid(), then the matching tm_dmrcp JNI function, and
 * return a boolean through check() or read a result written into a tm_int32, tm_string or
 * tm_byte_array holder. Instances come only from createRendererContext, which returns null unless
 * the native side hands back a context id. Status events reach Java through the single mCallback;
 * updateCallback, which both listener sets' install and uninstall hooks call, registers it while
 * either set has a listener and clears it when neither has. The callback maps event codes to
 * listener calls and names mThis as the source; doClose drops the listeners and the progress
 * callback before deleting the native context.
 */
package com.pv.twonky.mediacontrol;

import android.support.annotation.NonNull;

import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_dmr_cp_statusListenerInterface;
import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.nmc.tm_nmc_progressListenerInterface;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.ObserverSet;

/** \internal Provides DMR-specific methods (renderer list, transport control, play queue) */
class RendererContextImpl extends ContextBaseImpl implements RendererContext {
    /** Tag for Android system log */
    static final String TAG = "RendererContext";

    /**
     * Defaults to this object. Status events always name mThis as their source, never this
     * directly.
     */
    private RendererContext mThis = this;

    /**
     * One native status callback per context turns event codes into calls on the registered
     * renderer and queue listeners. It is installed while either set has a listener.
     */
    private final tm_dmr_cp_statusListenerInterface mCallback = new tm_dmr_cp_statusListenerInterface() {
        // Proxies for both listener sets are fetched before the switch, and only the one matching
        // the event is called; the event code alone selects the listener method.
        public void statusCallback(int nContext, int nRendererEvent, String strData) {
            RendererStatusListener renderers = mRendererStatusListeners.proxy();
            QueueStatusListener queue = mQueueStatusListeners.proxy();
            switch (nRendererEvent) {
            // Codes 2 and 4 carry the renderer's bookmark text in strData; toBookmarkOrNull passes
            // null to the listener when that text is null or empty, instead of throwing.
            case 2:
                renderers.onRendererLost(mThis, Bookmark.toBookmarkOrNull(strData));
                break;
            case 4:
                renderers.onRendererDetected(mThis, Bookmark.toBookmarkOrNull(strData));
                break;
            // Codes 16 to 21 carry no data for the listener, which gets only mThis and must query
            // the context for details.
            case 16:
                renderers.onRendererStatusChanged(mThis);
                break;
            case 17:
                renderers.onRendererErrorStatusChanged(mThis);
                break;
            case 18:
                renderers.onRendererPlaying(mThis);
                break;
            case 19:
                renderers.onRendererPausedPlayback(mThis);
                break;
            case 20:
                renderers.onRendererStopped(mThis);
                break;
            case 21:
                renderers.onRendererVolumeChanged(mThis);
                break;
            // The three queue codes share one parser and differ only in which queue listener
            // method is chosen below.
            case 64:
            case 65:
            case 66: {
                // The queue events carry "currentIndex,numRemaining".
                int current = -1;
                int remaining = 0;
                String[] indexes = strData == null ? new String[0] : strData.split(",");
                // Example: "3,5" gives 3 and 5, and " 7 " gives 7 and 0 after trim. "x,5" fails on
                // the first parse, so the second is never reached and the values stay -1 and 0. An
                // empty string splits to one empty field, which also fails to parse.
                try {
                    if (indexes.length > 0) {
                        current = Integer.parseInt(indexes[0].trim());
                    }
                    if (indexes.length > 1) {
                        remaining = Integer.parseInt(indexes[1].trim());
                    }
                } catch (NumberFormatException e) {
                    // A malformed payload is only logged; the listener is still called with
                    // whatever was parsed before the failure.
                    Log.w(TAG, "invalid queue event data: " + strData);
                }
                if (nRendererEvent == 64) {
                    queue.onQueueThirdPartyStop(mThis, current, remaining);
                } else if (nRendererEvent == 65) {
                    queue.onQueueItemNotSupported(mThis, current, remaining);
                } else {
                    queue.onQueueItemPlaybackFailed(mThis, current, remaining);
                }
            }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Both sets' hooks call the same updateCallback, which looks at both sets, so the first queue
     * listener installs the native callback even with no renderer listeners, and the reverse.
     */
    private final ObserverSet<RendererStatusListener> mRendererStatusListeners = new ObserverSet<RendererStatusListener>(
            RendererStatusListener.class) {
        protected void installListener() {
            updateCallback();
        }

        protected void uninstallListener() {
            updateCallback();
        }
    };

    private final ObserverSet<QueueStatusListener> mQueueStatusListeners = new ObserverSet<QueueStatusListener>(
            QueueStatusListener.class) {
        protected void installListener() {
            updateCallback();
        }

        protected void uninstallListener() {
            updateCallback();
        }
    };

    /**
     * Tracks whether mCallback is registered with the native layer, so updateCallback calls the
     * native registration only when the wanted state differs. It is read and written only inside
     * the synchronized updateCallback.
     */
    private boolean mCallbackInstalled;

    //// Public / package-local methods ////////////////////////////////////////

    static RendererContextImpl createRendererContext() {
        // -1 marks failure, as for server contexts; a failed creation yields null.
        tm_int32_class_j contextID = new tm_int32_class_j(-1);
        // Both a success code and an id other than -1 are required; the holder starts at -1, so a
        // call that reports success without writing an id still yields null.
        if (check(tm_dmr_cp_j.tm_dmrcp_create_context_jni(contextID)) && contextID.Value != -1) {
            return new RendererContextImpl(contextID.Value);
        }
        return null;
    }

    /**
     * Only createRendererContext calls this, after the native context id exists.
     */
    private RendererContextImpl(int context) {
        super(context);
    }

    /**
     * Lets a wrapping RendererContext set itself, so that renderer status events
     * report the wrapper as their source.
     */
    void setThis(RendererContext wrapped) {
        // Null is rejected so that mThis, which every status event passes to listeners, is never
        // null.
        if (wrapped == null) {
            throw new NullPointerException();
        }
        mThis = wrapped;
    }

    /** Registers the native callback while any listener is set, and clears it when none is left. */
    private synchronized void updateCallback() {
        // Example: one renderer listener and no queue listeners makes wanted true, and the native
        // callback is registered unless the flag already says so. Removing the last listener from
        // both sets passes null, which clears it.
        boolean wanted = !mRendererStatusListeners.isEmpty() || !mQueueStatusListeners.isEmpty();
        if (wanted != mCallbackInstalled) {
            mCallbackInstalled = wanted;
            tm_dmr_cp_j.tm_dmrcp_register_callback_j(mContext, wanted ? mCallback : null);
        }
    }

    @Override
    void doClose() {
        // Listeners and the progress callback are dropped before the native context is deleted,
        // since both were registered against mContext.
        mRendererStatusListeners.close(true);
        mQueueStatusListeners.close(true);
        tm_dmr_cp_j.tm_dmrcp_register_progress_callback_j(mContext, null, 0);
        tm_dmr_cp_j.tm_dmrcp_delete_context_jni(mContext);
    }

    @Override
    int doSetProgressListener(tm_nmc_progressListenerInterface listenerWrapper, int mask) {
        // The native result code is returned unchanged to the caller.
        return tm_dmr_cp_j.tm_dmrcp_register_progress_callback_j(mContext, listenerWrapper, mask);
    }

    @Override
    int doIoCtl(String param, tm_string_class_j result) {
        // The reply text is written into result, and the return value is the native code.
        return tm_dmr_cp_j.tm_dmrcp_ioctl_jni(mContext, param, 0, result);
    }

    @Override
    int doIoCtlAsync(String param, tm_nmc_async_resultListenerInterface<? super String> listener,
            int timeoutMillis, tm_int32_class_j asyncID) {
        return tm_dmr_cp_j.tm_dmrcp_ioctl_async_jni(mContext, param, listener, timeoutMillis, asyncID);
    }

    //// PUBLIC INTERFACE OVERRIDES ////////////////////////////////////////////

    public int getCount() {
        // check is called only for its side effects. The holder starts at 0, so an invalid context
        // or a native failure that writes nothing yields 0, the same as an empty list.
        int result = 0;
        if (checkValid()) {
            tm_int32_class_j count = new tm_int32_class_j(0);
            check(tm_dmr_cp_j.tm_dmrcp_get_count_jni(mContext, count));
            result = count.Value;
        }
        return result;
    }

    public boolean goIndex(int index) {
        // The control methods short-circuit: when checkValid() fails, the native call is skipped
        // and false is returned.
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_go_index_jni(mContext, index));
    }

    public boolean goBookmark(@NonNull Bookmark bookmark) {
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_go_bookmark_jni(mContext, bookmark.toString()));
    }

    public Bookmark getBookmark() {
        Bookmark result = null;
        if (checkValid()) {
            tm_string_class_j storage = new tm_string_class_j(null);
            // The outcome of check does not gate the result. A failure that leaves the holder null
            // gives null through toBookmarkOrNull, and so does an empty string.
            check(tm_dmr_cp_j.tm_dmrcp_get_bookmark_jni(mContext, storage));
            result = Bookmark.toBookmarkOrNull(storage.Value);
        }
        return result;
    }

    public String extractMetadata(String metafield, int metafieldIndex) {
        String result = null;
        if (checkValid()) {
            tm_byte_array_class_j value = new tm_byte_array_class_j(null);
            // As for servers, an empty value is turned into null.
            if (check(tm_dmr_cp_j.tm_dmrcp_extract_metadata_jni(mContext, metafield, metafieldIndex, value))
                    && value.Value != null && value.Value.length > 0) {
                // This runs only when the call succeeded and returned at least one byte, so a
                // failure, a null array and a zero-length array all give null.
                result = value.convertToString();
            }
        }
        return result;
    }

    public boolean setMetadata(String metafield, int metafieldIndex, String value) {
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_set_metadata_jni(mContext, metafield, metafieldIndex, value));
    }

    public RendererMetadata loadDeviceMetadata() {
        RendererMetadata result = null;
        if (checkValid()) {
            // getBookmark repeats checkValid and finds the current renderer; its bookmark seeds
            // the RendererMetadata before the native load fills it.
            Bookmark renderer = getBookmark();
            // Without a current renderer there is nothing to describe.
            if (renderer != null) {
                result = new RendererMetadata(renderer);
                // MetadataReceiver fills result during the native call. propertiesChanged runs
                // only after a successful load; on failure the partly filled object is dropped and
                // null is returned.
                if (check(tm_dmr_cp_j.tm_dmrcp_load_metadata_jni(mContext, new MetadataReceiver(result), 2))) {
                    result.propertiesChanged();
                } else {
                    result = null;
                }
            }
        }
        return result;
    }

    public RendererState getState() {
        RendererState result = null;
        if (checkValid()) {
            // The holder starts at UNKNOWN's code, and fromCode maps any code it does not know to
            // UNKNOWN, so status is never null. The position stays null if the native side writes
            // none.
            tm_int32_class_j status = new tm_int32_class_j(RendererStatus.UNKNOWN.getCode());
            tm_string_class_j position = new tm_string_class_j(null);
            if (check(tm_dmr_cp_j.tm_dmrcp_get_state_jni(mContext, status, position))) {
                result = new RendererState(RendererStatus.fromCode(status.Value), position.Value);
            }
        }
        return result;
    }

    public boolean stop() {
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_stop_jni(mContext));
    }

    public boolean pause() {
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_pause_jni(mContext));
    }

    public boolean resume() {
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_resume_jni(mContext));
    }

    public boolean seekMillis(long millis) {
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_seek_millis_jni(mContext, millis));
    }

    public int getVolumePercent() {
        // -1 comes back for an invalid context or a failed call. On success the native value is
        // returned as written, with no clamping to 0..100.
        int result = -1;
        if (checkValid()) {
            tm_int32_class_j volume = new tm_int32_class_j(-1);
            if (check(tm_dmr_cp_j.tm_dmrcp_get_volume_jni(mContext, volume))) {
                result = volume.Value;
            }
        }
        return result;
    }

    public boolean setVolumePercent(int percent) {
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_set_volume_jni(mContext, percent));
    }

    public boolean addToQueue(@NonNull Bookmark item) {
        // Once checkValid passes, a null item throws NullPointerException from toString before any
        // native call. The same holds for goBookmark.
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_add_to_queue_jni(mContext, item.toString()));
    }

    public boolean clearQueue() {
        return checkValid() && check(tm_dmr_cp_j.tm_dmrcp_clear_queue_jni(mContext));
    }

    public String extractQueueItemMetadata(String metafield, int queueIndex) {
        String result = null;
        if (checkValid()) {
            tm_byte_array_class_j value = new tm_byte_array_class_j(null);
            if (check(tm_dmr_cp_j.tm_dmrcp_extract_queue_item_metadata_jni(mContext, metafield, queueIndex, value))
                    && value.Value != null && value.Value.length > 0) {
                result = value.convertToString();
            }
        }
        return result;
    }

    public boolean setQueueItemMetadata(String metafield, int queueIndex, String value) {
        return checkValid()
                && check(tm_dmr_cp_j.tm_dmrcp_set_queue_item_metadata_jni(mContext, metafield, queueIndex, value));
    }

    public AsyncOperation playFromPositionAsync(int position, AsyncListener<?> listener, long timeoutMillis,
            PlayMode... playModes) {
        AsyncOperation result = null;
        if (checkValid()) {
            // The handler exists before the native call so its id holder can receive the
            // operation's id. If the call fails, it is released and null is returned, so the
            // caller gets no operation to cancel.
            AsyncHandler.NullHandler observer = new AsyncHandler.NullHandler(listener);
            boolean ok = check(tm_dmr_cp_j.tm_dmrcp_play_from_position_async_jni(mContext, position,
                    PlayMode.toBits(playModes), observer, AsyncHandler.toInt(timeoutMillis), observer.getIdHolder()));
            if (!ok) {
                observer.release();
            }
            result = ok ? observer.wrap() : null;
        }
        return result;
    }

    public boolean enablePreloadNotifications(boolean enableRendererNotifications, boolean enableQueueNotifications) {
        // Builds the ioctl command text; for example, renderer true and queue false send
        // "SetPreloadNotifications 1 0".
        return checkValid() && ioCtl("SetPreloadNotifications " + (enableRendererNotifications ? 1 : 0) + " "
                + (enableQueueNotifications ? 1 : 0));
    }

    public void addRendererStatusListener(@NonNull RendererStatusListener listener) {
        // Adding may run the set's installListener, which registers the native callback through
        // updateCallback.
        mRendererStatusListeners.add(listener);
    }

    public void removeRendererStatusListener(RendererStatusListener listener) {
        mRendererStatusListeners.remove(listener);
    }

    public void removeAllRendererStatusListeners() {
        mRendererStatusListeners.clear();
    }

    public void addQueueStatusListener(@NonNull QueueStatusListener listener) {
        mQueueStatusListeners.add(listener);
    }

    /**
     * Clearing may run the set's uninstall hook; if the renderer set is also empty, updateCallback
     * then clears the native callback.
     */
    public void removeAllQueueStatusListeners() {
        mQueueStatusListeners.clear();
    }
}
