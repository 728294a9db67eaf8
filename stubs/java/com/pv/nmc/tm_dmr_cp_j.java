package com.pv.nmc;

import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the native renderer control point (the library's JNI part, which can't be had). Each
 * context points at one renderer of the list {@link StandInRenderers} discovers and controls it by
 * UPnP AVTransport and RenderingControl SOAP calls; it holds a queue of items of the local media
 * server, and plays one by handing its URI and DIDL-Lite metadata to the renderer. A context with a
 * listener hears, from polling the renderer: 2 lost / 4 detected (data: the renderer's bookmark,
 * its UDN), 16 status changed, 17 error status changed, 18 playing, 19 paused, 20 stopped, 21
 * volume changed, and for the queue 64 third-party stop, 65 item not supported, 66 playback failed
 * (data: "queueIndex,remaining"). Play modes come as bits (1 consume, 2 normal, 4 repeat one).
 */
public class tm_dmr_cp_j {

    private static final int OK = tm_nmc_common_j.CP_ERR_NO_ERROR;
    private static final String AV_TRANSPORT = "AVTransport";
    private static final String RENDERING_CONTROL = "RenderingControl";
    private static final int CONSUME = 1;
    private static final long POLL_MILLIS = 500;

    /** A context or queue item's metadata: names to values. */
    private static final class QueueItem {
        final String mBookmark;
        final Map<String, List<String>> mMetadata = new LinkedHashMap<String, List<String>>();

        QueueItem(String bookmark, Map<String, List<String>> metadata) {
            mBookmark = bookmark;
            for (Map.Entry<String, List<String>> entry : metadata.entrySet()) {
                mMetadata.put(entry.getKey(), new ArrayList<String>(entry.getValue()));
            }
        }

        String uri() {
            return tm_dms_cp_j.value(mMetadata, "Resource@URI", 0);
        }
    }

    /** One renderer context. */
    private static final class Context {
        final int mId;
        volatile tm_dmr_cp_statusListenerInterface mListener;
        volatile String mRenderer;
        final List<QueueItem> mQueue = new ArrayList<QueueItem>();
        /** The item this context last handed to the renderer. */
        volatile QueueItem mCurrent;
        final Map<String, List<String>> mProperties = new LinkedHashMap<String, List<String>>();
        // What the renderer was last seen doing, for the events.
        String mLastState;
        String mLastStatus;
        String mLastVolume;
        String mLastUri;

        Context(int id) {
            mId = id;
        }

        StandInRenderers.Renderer renderer() {
            String udn = mRenderer;
            return udn == null ? null : StandInRenderers.find(udn);
        }
    }

    private static final AtomicInteger sNextContextId = new AtomicInteger(1);
    private static final Map<Integer, Context> sContexts = new ConcurrentHashMap<Integer, Context>();
    private static volatile boolean sShowDialDevices;
    private static volatile boolean sPlaysAll = true;
    private static Thread sMonitor;

    /** Context ids are unique across the server and renderer control points. */
    static int nextContextId() {
        return sNextContextId.getAndIncrement();
    }

    private static Context context(int id) {
        return sContexts.get(id);
    }

    /** The renderer a context points at, or null if it has none (or isn't a renderer context). */
    static String rendererOf(int context) {
        Context c = context(context);
        return c == null ? null : c.mRenderer == null ? "" : c.mRenderer;
    }

    // ---- contexts and events ----

    public static int tm_dmrcp_create_context_jni(tm_int32_class_j context) {
        if (!StandInEngine.isRunning()) {
            return tm_nmc_common_j.CP_ERR_POWER_DOWN;
        }
        Context c = new Context(nextContextId());
        sContexts.put(c.mId, c);
        context.Value = c.mId;
        return OK;
    }

    public static int tm_dmrcp_delete_context_jni(int context) {
        return sContexts.remove(context) == null ? tm_nmc_common_j.CP_ERR_INVALID_PARAM : OK;
    }

    public static int tm_dmrcp_register_callback_j(int context, tm_dmr_cp_statusListenerInterface listener) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        c.mListener = listener;
        if (listener != null) {
            for (StandInRenderers.Renderer renderer : StandInRenderers.list()) {
                fire(c, 4, renderer.mUdn);
            }
            startMonitor();
        }
        return OK;
    }

    public static int tm_dmrcp_register_progress_callback_j(int context, tm_nmc_progressListenerInterface listener, int mask) {
        return context(context) == null ? tm_nmc_common_j.CP_ERR_INVALID_PARAM : OK;
    }

    private static void fire(final Context c, final int event, final String data) {
        StandInEngine.post(new Runnable() {
            @Override
            public void run() {
                tm_dmr_cp_statusListenerInterface listener = c.mListener;
                if (listener != null && sContexts.containsKey(c.mId)) {
                    listener.statusCallback(c.mId, event, data);
                }
            }
        });
    }

    static void onRendererFound(String udn) {
        for (Context c : sContexts.values()) {
            fire(c, 4, udn);
        }
    }

    static void onRendererLost(String udn) {
        for (Context c : sContexts.values()) {
            fire(c, 2, udn);
        }
    }

    static void closeAllContexts() {
        sContexts.clear();
    }

    public static void onContextsInvalid() {
        sContexts.clear();
    }

    // ---- the renderer list ----

    public static int tm_dmrcp_get_count_jni(int context, tm_int32_class_j count) {
        if (context(context) == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        count.Value = StandInRenderers.list().size();
        return OK;
    }

    public static int tm_dmrcp_go_index_jni(int context, int index) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        List<StandInRenderers.Renderer> renderers = StandInRenderers.list();
        if (index < 0 || index >= renderers.size()) {
            return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
        }
        select(c, renderers.get(index).mUdn);
        return OK;
    }

    public static int tm_dmrcp_go_bookmark_jni(int context, String bookmark) {
        Context c = context(context);
        if (c == null || bookmark == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        int comma = bookmark.indexOf(',');
        String udn = comma < 0 ? bookmark : bookmark.substring(0, comma);
        if (StandInRenderers.find(udn) == null) {
            return tm_nmc_common_j.CP_ERR_DEVICE_GONE;
        }
        select(c, udn);
        return OK;
    }

    private static void select(Context c, String udn) {
        synchronized (c) {
            if (!udn.equals(c.mRenderer)) {
                c.mRenderer = udn;
                c.mLastState = null;
                c.mLastStatus = null;
                c.mLastVolume = null;
                c.mLastUri = null;
            }
        }
    }

    public static int tm_dmrcp_get_bookmark_jni(int context, tm_string_class_j bookmark) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        if (c.mRenderer == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
        }
        bookmark.Value = c.mRenderer;
        return OK;
    }

    // ---- metadata ----

    /**
     * A value of the renderer's description, of the properties set on it, or of the item it plays
     * (the URI and metadata the renderer reports; the item's own metadata when it is the one this
     * context handed it).
     */
    public static int tm_dmrcp_extract_metadata_jni(int context, String name, int index, tm_byte_array_class_j value) {
        Context c = context(context);
        if (c == null || name == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        StandInRenderers.Renderer renderer = c.renderer();
        if (renderer == null) {
            return tm_nmc_common_j.CP_ERR_DEVICE_GONE;
        }
        String text = tm_dms_cp_j.value(renderer.metadata(), name, index);
        if (text == null) {
            synchronized (c) {
                text = tm_dms_cp_j.value(c.mProperties, name, index);
            }
        }
        if (text == null) {
            text = playingItemValue(c, renderer, name, index);
        }
        if (text == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        value.Value = text.getBytes(StandardCharsets.UTF_8);
        return OK;
    }

    private static String playingItemValue(Context c, StandInRenderers.Renderer renderer, String name, int index) {
        StandInSoap.Response media = renderer.call(AV_TRANSPORT, "GetMediaInfo", "InstanceID", "0");
        if (media == null || media.resultCode() != OK) {
            return null;
        }
        String uri = StandInSoap.value(media.body(), "CurrentURI");
        if (uri == null || uri.length() == 0) {
            return null;
        }
        if (name.equals("TrackURI")) {
            return index == 0 ? uri : null;
        }
        QueueItem current = c.mCurrent;
        if (current != null && uri.equals(current.uri())) {
            return tm_dms_cp_j.value(current.mMetadata, name, index);
        }
        String didl = StandInSoap.value(media.body(), "CurrentURIMetaData");
        return name.equals("Title") && index == 0 && didl != null ? StandInSoap.value(didl, "title") : null;
    }

    public static int tm_dmrcp_load_metadata_jni(int context, tm_nmc_metadataListenerInterface listener, int type) {
        Context c = context(context);
        if (c == null || listener == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        StandInRenderers.Renderer renderer = c.renderer();
        if (renderer == null) {
            return tm_nmc_common_j.CP_ERR_DEVICE_GONE;
        }
        Map<String, List<String>> metadata = renderer.metadata();
        synchronized (c) {
            metadata.putAll(c.mProperties);
        }
        tm_dms_cp_j.deliver(metadata, listener);
        return OK;
    }

    /** Sets a property of the renderer as this context sees it (e.g. "DmrPropMaxResolution"). */
    public static int tm_dmrcp_set_metadata_jni(int context, String name, int index, String value) {
        Context c = context(context);
        if (c == null || name == null || value == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        synchronized (c) {
            setValue(c.mProperties, name, index, value);
        }
        return OK;
    }

    private static void setValue(Map<String, List<String>> metadata, String name, int index, String value) {
        List<String> values = metadata.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            metadata.put(name, values);
        }
        while (values.size() <= index) {
            values.add("");
        }
        values.set(index, value);
    }

    // ---- transport ----

    /** The renderer's transport state as a RendererStatus code, and its play position. */
    public static int tm_dmrcp_get_state_jni(int context, tm_int32_class_j status, tm_string_class_j position) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        StandInRenderers.Renderer renderer = c.renderer();
        StandInSoap.Response info = renderer == null ? null : renderer.call(AV_TRANSPORT, "GetTransportInfo", "InstanceID", "0");
        if (info == null || info.resultCode() != OK) {
            status.Value = 6;
            position.Value = null;
            return OK;
        }
        status.Value = statusCode(StandInSoap.value(info.body(), "CurrentTransportState"));
        StandInSoap.Response where = renderer.call(AV_TRANSPORT, "GetPositionInfo", "InstanceID", "0");
        position.Value = where == null ? null : StandInSoap.value(where.body(), "RelTime");
        return OK;
    }

    private static int statusCode(String transportState) {
        String[] states = {"STOPPED", "PLAYING", "PAUSED_PLAYBACK", "TRANSITIONING", "NO_MEDIA_PRESENT"};
        for (int i = 0; i < states.length; i++) {
            if (states[i].equals(transportState)) {
                return i + 1;
            }
        }
        return 0;
    }

    private static int transport(int context, String service, String action, String... arguments) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        StandInRenderers.Renderer renderer = c.renderer();
        if (renderer == null) {
            return tm_nmc_common_j.CP_ERR_DEVICE_GONE;
        }
        StandInSoap.Response response = renderer.call(service, action, arguments);
        return response == null ? tm_nmc_common_j.CP_ERR_NO_RESPONSE : response.resultCode();
    }

    public static int tm_dmrcp_stop_jni(int context) {
        return transport(context, AV_TRANSPORT, "Stop", "InstanceID", "0");
    }

    public static int tm_dmrcp_pause_jni(int context) {
        return transport(context, AV_TRANSPORT, "Pause", "InstanceID", "0");
    }

    public static int tm_dmrcp_resume_jni(int context) {
        return transport(context, AV_TRANSPORT, "Play", "InstanceID", "0", "Speed", "1");
    }

    public static int tm_dmrcp_seek_millis_jni(int context, long millis) {
        long seconds = Math.max(0, millis) / 1000;
        String target = String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return transport(context, AV_TRANSPORT, "Seek", "InstanceID", "0", "Unit", "REL_TIME", "Target", target);
    }

    public static int tm_dmrcp_get_volume_jni(int context, tm_int32_class_j volume) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        StandInRenderers.Renderer renderer = c.renderer();
        if (renderer == null) {
            return tm_nmc_common_j.CP_ERR_DEVICE_GONE;
        }
        StandInSoap.Response response = renderer.call(RENDERING_CONTROL, "GetVolume", "InstanceID", "0", "Channel", "Master");
        if (response == null) {
            return tm_nmc_common_j.CP_ERR_NO_RESPONSE;
        }
        if (response.resultCode() != OK) {
            return response.resultCode();
        }
        try {
            volume.Value = Integer.parseInt(StandInSoap.value(response.body(), "CurrentVolume").trim());
        } catch (RuntimeException e) {
            return tm_nmc_common_j.CP_ERR_BAD_RESPONSE;
        }
        return OK;
    }

    public static int tm_dmrcp_set_volume_jni(int context, int percent) {
        return transport(context, RENDERING_CONTROL, "SetVolume", "InstanceID", "0", "Channel", "Master",
                "DesiredVolume", Integer.toString(Math.max(0, Math.min(100, percent))));
    }

    // ---- the queue ----

    /** Adds an item of the local media server to the end of the queue. */
    public static int tm_dmrcp_add_to_queue_jni(int context, String bookmark) {
        Context c = context(context);
        if (c == null || bookmark == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        int comma = bookmark.indexOf(',');
        if (comma < 0 || !bookmark.substring(0, comma).equals(StandInMediaServer.udn())) {
            return tm_nmc_common_j.CP_ERR_DEVICE_GONE;
        }
        Map<String, List<String>> metadata = StandInMediaServer.metadata(bookmark.substring(comma + 1));
        if (metadata == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        if (!metadata.containsKey("Resource@URI")) {
            return tm_nmc_common_j.CP_ERR_NO_SUPPORTED_OBJECTS;
        }
        synchronized (c) {
            c.mQueue.add(new QueueItem(bookmark, metadata));
        }
        return OK;
    }

    public static int tm_dmrcp_clear_queue_jni(int context) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        synchronized (c) {
            c.mQueue.clear();
        }
        return OK;
    }

    public static int tm_dmrcp_extract_queue_item_metadata_jni(int context, String name, int queueIndex,
            tm_byte_array_class_j value) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        String text;
        synchronized (c) {
            if (queueIndex < 0 || queueIndex >= c.mQueue.size()) {
                return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
            }
            text = tm_dms_cp_j.value(c.mQueue.get(queueIndex).mMetadata, name, 0);
        }
        if (text == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        value.Value = text.getBytes(StandardCharsets.UTF_8);
        return OK;
    }

    public static int tm_dmrcp_set_queue_item_metadata_jni(int context, String name, int queueIndex, String value) {
        Context c = context(context);
        if (c == null || name == null || value == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        synchronized (c) {
            if (queueIndex < 0 || queueIndex >= c.mQueue.size()) {
                return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
            }
            setValue(c.mQueue.get(queueIndex).mMetadata, name, 0, value);
        }
        return OK;
    }

    /**
     * Hands the queue item at the position to the renderer (its URI and DIDL-Lite metadata) and
     * starts it playing. In consume mode the items up to it leave the queue, played or refused.
     */
    public static int tm_dmrcp_play_from_position_async_jni(final int context, final int position, final int playModes,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        final Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        synchronized (c) {
            if (position < 0 || position >= c.mQueue.size()) {
                return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
            }
        }
        if (c.renderer() == null) {
            return tm_nmc_common_j.CP_ERR_DEVICE_GONE;
        }
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                QueueItem item;
                int remaining;
                synchronized (c) {
                    if (position >= c.mQueue.size()) {
                        return new Object[] {tm_nmc_common_j.CP_ERR_INVALID_INDEX, null};
                    }
                    item = c.mQueue.get(position);
                    remaining = c.mQueue.size() - position - 1;
                }
                StandInRenderers.Renderer renderer = c.renderer();
                if (renderer == null) {
                    return new Object[] {tm_nmc_common_j.CP_ERR_DEVICE_GONE, null};
                }
                StandInSoap.Response set = renderer.call(AV_TRANSPORT, "SetAVTransportURI", "InstanceID", "0",
                        "CurrentURI", item.uri(), "CurrentURIMetaData", tm_dms_cp_j.didl(item.mMetadata));
                int result = set == null ? tm_nmc_common_j.CP_ERR_NO_RESPONSE : set.resultCode();
                if (result == tm_nmc_common_j.CP_ERR_ILLEGAL_MIME_TYPE) {
                    fire(c, 65, position + "," + remaining);
                }
                if (result == OK) {
                    c.mCurrent = item;
                    StandInSoap.Response play = renderer.call(AV_TRANSPORT, "Play", "InstanceID", "0", "Speed", "1");
                    result = play == null ? tm_nmc_common_j.CP_ERR_NO_RESPONSE : play.resultCode();
                }
                if ((playModes & CONSUME) != 0) {
                    synchronized (c) {
                        c.mQueue.subList(0, Math.min(position + 1, c.mQueue.size())).clear();
                    }
                }
                return new Object[] {result, null};
            }
        });
    }

    // ---- ioctls ----

    public static int tm_dmrcp_ioctl_jni(int context, String command, int reserved, tm_string_class_j value) {
        if (command == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        if (context == 0) {
            if (command.startsWith("DMRShowDialDevices ")) {
                String argument = command.substring("DMRShowDialDevices ".length()).trim();
                if (argument.equals("state")) {
                    value.Value = sShowDialDevices ? "enabled" : "disabled";
                } else {
                    sShowDialDevices = argument.equals("enable");
                }
                return OK;
            }
            if (command.startsWith("DMRPlaysAll ")) {
                String argument = command.substring("DMRPlaysAll ".length()).trim();
                if (argument.equals("state")) {
                    value.Value = sPlaysAll ? "enabled" : "disabled";
                } else {
                    sPlaysAll = argument.equals("enable");
                }
                return OK;
            }
            return StandInEngine.ioctl(command, value);
        }
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        if (command.startsWith("SetPreloadNotifications ")) {
            // The queue is handed to the renderer one item at a time, so there is no next item to
            // announce ahead.
            return OK;
        }
        return tm_nmc_common_j.CP_ERR_NOT_IMPLEMENTED;
    }

    public static int tm_dmrcp_ioctl_async_jni(final int context, final String command,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                tm_string_class_j value = new tm_string_class_j(null);
                int result = tm_dmrcp_ioctl_jni(context, command, 0, value);
                return new Object[] {result, value.Value};
            }
        });
    }

    // ---- watching the renderers ----

    private static synchronized void startMonitor() {
        if (sMonitor != null && sMonitor.isAlive()) {
            return;
        }
        sMonitor = new Thread("DMR-monitor") {
            @Override
            public void run() {
                while (StandInEngine.isRunning()) {
                    for (Context c : sContexts.values()) {
                        if (c.mListener != null && c.mRenderer != null) {
                            poll(c);
                        }
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        sMonitor.setDaemon(true);
        sMonitor.start();
    }

    /** Reads what the context's renderer does and fires the events for what changed. */
    private static void poll(Context c) {
        StandInRenderers.Renderer renderer = c.renderer();
        if (renderer == null) {
            return;
        }
        StandInSoap.Response info = renderer.call(AV_TRANSPORT, "GetTransportInfo", "InstanceID", "0");
        String state = info == null || info.resultCode() != OK ? "CONTACT_LOST"
                : StandInSoap.value(info.body(), "CurrentTransportState");
        String status = info == null || info.resultCode() != OK ? null : StandInSoap.value(info.body(), "CurrentTransportStatus");
        StandInSoap.Response volume = renderer.call(RENDERING_CONTROL, "GetVolume", "InstanceID", "0", "Channel", "Master");
        String level = volume == null || volume.resultCode() != OK ? null : StandInSoap.value(volume.body(), "CurrentVolume");
        String uri = null;
        QueueItem current = c.mCurrent;
        if (info != null) {
            StandInSoap.Response media = renderer.call(AV_TRANSPORT, "GetMediaInfo", "InstanceID", "0");
            uri = media == null ? null : StandInSoap.value(media.body(), "CurrentURI");
        }
        String oldState;
        String oldStatus;
        String oldVolume;
        String oldUri;
        synchronized (c) {
            if (!renderer.mUdn.equals(c.mRenderer)) {
                return;
            }
            oldState = c.mLastState;
            oldStatus = c.mLastStatus;
            oldVolume = c.mLastVolume;
            oldUri = c.mLastUri;
            c.mLastState = state;
            c.mLastStatus = status;
            c.mLastVolume = level;
            c.mLastUri = uri;
        }
        if (current != null && uri != null && !uri.equals(current.uri())) {
            // Another control point gave the renderer something else to play.
            c.mCurrent = null;
            fire(c, 64, "0," + c.mQueue.size());
        }
        // A renderer's events tell each transition; between two polls it may have gone from playing
        // one item through stopped to playing the next, which is seen here as a new URI playing.
        boolean nextPlaying = state.equals("PLAYING") && uri != null && oldUri != null && !uri.equals(oldUri);
        if (!state.equals(oldState) || nextPlaying) {
            fire(c, 16, null);
            if (state.equals("PLAYING")) {
                fire(c, 18, null);
            } else if (state.equals("PAUSED_PLAYBACK")) {
                fire(c, 19, null);
            } else if (state.equals("STOPPED")) {
                fire(c, 20, null);
            }
        }
        if (oldState != null && status != null && !status.equals(oldStatus)) {
            fire(c, 17, null);
            if (status.equals("ERROR_OCCURRED") && c.mCurrent != null) {
                fire(c, 66, "0," + c.mQueue.size());
            }
        }
        if (oldVolume != null && level != null && !level.equals(oldVolume)) {
            fire(c, 21, null);
        }
    }
}
