/*
 * Keeps each browsing context as a Context object in a static concurrent map keyed by an id that
 * tm_dmr_cp_j.nextContextId hands out, and a context can be created only while StandInEngine is
 * running. Navigation calls move a context's level, server, container and selected index. The
 * entries of a level are worked out again from StandInMediaServer on every call, so a stored index
 * can point at a different entry, or none, once the server's content changes. Status events are
 * queued with StandInEngine.post, and when each one runs it is dropped if the context has been
 * deleted or has no listener. Metadata is read from the local server on each request and handed
 * out as single values, as listener callbacks or as DIDL-Lite XML. Each asynchronous form gives
 * StandInEngine.async a task that calls the matching synchronous method and returns its result
 * code together with its output value.
 */
package com.pv.nmc;

import com.pv.twonky.downloadmanager.DMResourceSelectionListener;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native media-server control point (the library's JNI part, which can't be had).
 * Each context browses the media servers: level 0 lists the servers, deeper levels the containers
 * of one. The only server is the library's own local server ({@link StandInMediaServer}) on this
 * machine. Bookmarks are "udn" for a server and "udn,objectId" for an object ("." for the current
 * server). Status events (1 updated, 2 lost, 3 containers updated, 4 detected, 8 offline loaded, 32
 * container count updated) go to each context's registered listener. What the local server doesn't
 * offer (search, sorting, uploads, playlists, changing objects, multi-user access, DTCP moves)
 * answers CP_ERR_NOT_IMPLEMENTED.
 */
public class tm_dms_cp_j {

    private static final int OK = tm_nmc_common_j.CP_ERR_NO_ERROR;
    private static final int NOT_IMPLEMENTED = tm_nmc_common_j.CP_ERR_NOT_IMPLEMENTED;

    /** DLNA.ORG_FLAGS bits. */
    public enum DLNA_FLAG {
        DIS_DTCP_COPY(1L << 10),
        DIS_DTCP_MOVE(1L << 11);

        private final long mBit;

        DLNA_FLAG(long bit) {
            mBit = bit;
        }

        public boolean isSet(Long flags) {
            return flags != null && (flags & mBit) != 0;
        }
    }

    /** DLNA.ORG_OP bits, read as binary: "01" byte seek, "10" time seek. */
    public enum OP_FLAG {
        BYTESEEK(1L),
        TIMESEEK(2L);

        private final long mBit;

        OP_FLAG(long bit) {
            mBit = bit;
        }

        public boolean isSet(Long flags) {
            return flags != null && (flags & mBit) != 0;
        }
    }

    /** One browsing context. */
    private static final class Context {
        final int mId;
        volatile tm_dms_cp_statusListenerInterface mListener;
        int mLevel;
        /** The server browsed (level > 0) or selected (level 0). */
        String mDevice;
        /** The container listed (level > 0). */
        String mContainer;
        /** The entry selected in the list, or -1. */
        int mIndex = -1;

        Context(int id) {
            mId = id;
        }

        List<String> list() {
            if (mLevel == 0) {
                return servers();
            }
            StandInMediaServer.Item container = mDevice != null && mDevice.equals(StandInMediaServer.udn())
                    ? StandInMediaServer.item(mContainer) : null;
            return container == null || !container.isContainer() ? Collections.<String>emptyList()
                    : new ArrayList<String>(container.mChildren);
        }

        /** The selected entry: a server at level 0, an object below; null if none. */
        String selected() {
            List<String> list = list();
            if (mIndex >= 0 && mIndex < list.size()) {
                return list.get(mIndex);
            }
            return mLevel == 0 ? null : mContainer;
        }
    }

    private static final Map<Integer, Context> sContexts = new ConcurrentHashMap<Integer, Context>();
    private static volatile DMResourceSelectionListener sResourceSelectionListener;

    private static List<String> servers() {
        String udn = StandInMediaServer.isRunning() ? StandInMediaServer.udn() : null;
        return udn == null ? Collections.<String>emptyList() : Collections.singletonList(udn);
    }

    private static Context context(int id) {
        return sContexts.get(id);
    }

    /** The server a context is at, or null if it has none (or isn't a server context). */
    static String deviceOf(int context) {
        Context c = context(context);
        return c == null ? null : c.mDevice == null ? "" : c.mDevice;
    }

    // ---- contexts and events ----

    public static int tm_dmscp_create_context_jni(tm_int32_class_j context) {
        if (!StandInEngine.isRunning()) {
            return tm_nmc_common_j.CP_ERR_POWER_DOWN;
        }
        Context c = new Context(tm_dmr_cp_j.nextContextId());
        sContexts.put(c.mId, c);
        context.Value = c.mId;
        return OK;
    }

    public static int tm_dmscp_delete_context_jni(int context) {
        return sContexts.remove(context) == null ? tm_nmc_common_j.CP_ERR_INVALID_PARAM : OK;
    }

    public static int tm_dmscp_register_callback_j(int context, tm_dms_cp_statusListenerInterface listener) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        c.mListener = listener;
        if (listener != null) {
            fireKnownDevices(c);
        }
        return OK;
    }

    public static int tm_dmscp_register_progress_callback_j(int context, tm_nmc_progressListenerInterface listener, int mask) {
        return context(context) == null ? tm_nmc_common_j.CP_ERR_INVALID_PARAM : OK;
    }

    public static int tm_dmscp_fire_known_devices_jni(int context) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        fireKnownDevices(c);
        return OK;
    }

    private static void fireKnownDevices(Context c) {
        for (String server : servers()) {
            fire(c, 4, server);
        }
    }

    private static void fire(final Context c, final int event, final String data) {
        StandInEngine.post(new Runnable() {
            @Override
            public void run() {
                tm_dms_cp_statusListenerInterface listener = c.mListener;
                if (listener != null && sContexts.containsKey(c.mId)) {
                    listener.statusCallback(c.mId, event, data);
                }
            }
        });
    }

    /** The local server stopped: each context hears it is lost. */
    static void onServerGone(String udn) {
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

    public static void setDMResourceSelectionListener(DMResourceSelectionListener listener) {
        sResourceSelectionListener = listener;
    }

    // ---- navigation ----

    public static int tm_dmscp_get_count_jni(int context, tm_int32_class_j count) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        count.Value = c.list().size();
        return OK;
    }

    public static int tm_dmscp_get_index_jni(int context, tm_int32_class_j index) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        index.Value = c.mIndex;
        return OK;
    }

    public static int tm_dmscp_get_level_jni(int context, tm_int32_class_j level) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        level.Value = c.mLevel;
        return OK;
    }

    public static int tm_dmscp_get_levelname_jni(int context, int reserved, tm_string_class_j name) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        StandInMediaServer.Item container = c.mLevel == 0 ? null : StandInMediaServer.item(c.mContainer);
        name.Value = container == null ? "" : container.mTitle;
        return OK;
    }

    public static int tm_dmscp_go_index_jni(int context, int index) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        List<String> list = c.list();
        if (index < 0 || index >= list.size()) {
            return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
        }
        c.mIndex = index;
        if (c.mLevel == 0) {
            c.mDevice = list.get(index);
        }
        return OK;
    }

    public static int tm_dmscp_go_home_jni(int context) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        c.mLevel = 0;
        c.mContainer = null;
        c.mIndex = c.mDevice == null ? -1 : servers().indexOf(c.mDevice);
        return OK;
    }

    public static int tm_dmscp_go_directory_jni(int context) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        String selected = c.selected();
        if (selected == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
        }
        if (c.mLevel == 0) {
            c.mContainer = StandInMediaServer.ROOT;
        } else {
            StandInMediaServer.Item item = StandInMediaServer.item(selected);
            if (item == null || !item.isContainer()) {
                return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
            }
            c.mContainer = selected;
        }
        c.mLevel++;
        c.mIndex = -1;
        return OK;
    }

    public static int tm_dmscp_go_parent_jni(int context) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        if (c.mLevel == 0) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        if (c.mLevel == 1) {
            return tm_dmscp_go_home_jni(context);
        }
        StandInMediaServer.Item container = StandInMediaServer.item(c.mContainer);
        if (container == null) {
            return tm_nmc_common_j.CP_ERR_DEVICE_GONE;
        }
        String child = c.mContainer;
        c.mContainer = container.mParentId;
        c.mLevel--;
        c.mIndex = c.list().indexOf(child);
        return OK;
    }

    public static int tm_dmscp_go_bookmark_jni(int context, String bookmark) {
        Context c = context(context);
        if (c == null || bookmark == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        int comma = bookmark.indexOf(',');
        String device = comma < 0 ? bookmark : bookmark.substring(0, comma);
        if (device.equals(".")) {
            device = c.mDevice;
        }
        if (device == null || !servers().contains(device)) {
            return tm_nmc_common_j.CP_ERR_DEVICE_GONE;
        }
        c.mDevice = device;
        if (comma < 0) {
            c.mLevel = 0;
            c.mContainer = null;
            c.mIndex = servers().indexOf(device);
            return OK;
        }
        String id = bookmark.substring(comma + 1);
        StandInMediaServer.Item item = StandInMediaServer.item(id);
        if (item == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        // A container is entered; an item is selected in its container.
        int depth = 1;
        for (StandInMediaServer.Item up = item; up != null && up.mParentId != null; up = StandInMediaServer.item(up.mParentId)) {
            depth++;
        }
        if (item.isContainer()) {
            c.mContainer = id;
            c.mLevel = depth;
            c.mIndex = -1;
        } else {
            c.mContainer = item.mParentId;
            c.mLevel = depth - 1;
            c.mIndex = c.list().indexOf(id);
        }
        return OK;
    }

    public static int tm_dmscp_go_bookmark_sorted_jni(int context, String bookmark, String sort, boolean fallback,
            tm_boolean_class_j sortFailed) {
        // The local server can't sort; with a fallback its own order is used.
        if (sort != null && sort.length() > 0) {
            if (!fallback) {
                return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
            }
            if (sortFailed != null) {
                sortFailed.Value = true;
            }
        }
        return tm_dmscp_go_bookmark_jni(context, bookmark);
    }

    public static int tm_dmscp_is_directory_jni(int context, tm_boolean_class_j directory) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        String selected = c.selected();
        if (selected == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
        }
        StandInMediaServer.Item item = c.mLevel == 0 ? null : StandInMediaServer.item(selected);
        directory.Value = c.mLevel == 0 || item != null && item.isContainer();
        return OK;
    }

    public static int tm_dmscp_get_bookmark_jni(int context, int reserved, tm_string_class_j bookmark) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        String selected = c.selected();
        if (selected == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
        }
        bookmark.Value = c.mLevel == 0 ? selected : c.mDevice + "," + selected;
        return OK;
    }

    public static int tm_dmscp_get_temp_bookmark_jni(int context, tm_string_class_j bookmark) {
        return tm_dmscp_get_bookmark_jni(context, 0, bookmark);
    }

    public static int tm_dmscp_create_bookmark_jni(int context, String objectId, tm_string_class_j bookmark) {
        Context c = context(context);
        if (c == null || c.mDevice == null || objectId == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        if (StandInMediaServer.item(objectId) == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        bookmark.Value = c.mDevice + "," + objectId;
        return OK;
    }

    // ---- metadata ----

    /** The metadata of the context's selected entry (or of its server, for the device description). */
    private static Map<String, List<String>> metadata(Context c, boolean device) {
        String selected = c.selected();
        if (device || c.mLevel == 0) {
            return selected == null && !device || c.mDevice == null ? null : StandInMediaServer.deviceMetadata();
        }
        return selected == null ? null : StandInMediaServer.metadata(selected);
    }

    /** A value of the metadata, or for "name.Count" the number of values; null if there is none. */
    static String value(Map<String, List<String>> metadata, String name, int index) {
        if (metadata == null || name == null) {
            return null;
        }
        if (name.endsWith(".Count") && !metadata.containsKey(name)) {
            List<String> values = metadata.get(name.substring(0, name.length() - ".Count".length()));
            return Integer.toString(values == null ? 0 : values.size());
        }
        List<String> values = metadata.get(name);
        return values == null || index < 0 || index >= values.size() ? null : values.get(index);
    }

    public static int tm_dmscp_extract_metadata_jni(int context, String name, int index, int reserved,
            tm_byte_array_class_j value) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        String text = value(metadata(c, false), name, index);
        if (text == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        value.Value = text.getBytes(StandardCharsets.UTF_8);
        return OK;
    }

    public static int tm_dmscp_extract_metadata_jni(int context, String name, int index, int reserved,
            tm_string_class_j value) {
        tm_byte_array_class_j bytes = new tm_byte_array_class_j(null);
        int result = tm_dmscp_extract_metadata_jni(context, name, index, reserved, bytes);
        if (result == OK) {
            value.Value = bytes.convertToString();
        }
        return result;
    }

    public static int tm_dmscp_load_metadata_jni(int context, tm_nmc_metadataListenerInterface listener, int type) {
        Context c = context(context);
        if (c == null || listener == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        Map<String, List<String>> metadata = metadata(c, (type & tm_nmc_common_j.NMC_LOAD_TYPE_DEVDESCR) != 0);
        if (metadata == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        deliver(metadata, listener);
        return OK;
    }

    static void deliver(Map<String, List<String>> metadata, tm_nmc_metadataListenerInterface listener) {
        for (Map.Entry<String, List<String>> entry : metadata.entrySet()) {
            for (int i = 0; i < entry.getValue().size(); i++) {
                listener.metadataCallback(1, entry.getKey(), entry.getValue().get(i).getBytes(StandardCharsets.UTF_8), i);
            }
        }
    }

    public static int tm_dmscp_get_metadata_jni(int context, int reserved, tm_byte_array_class_j metadata) {
        Context c = context(context);
        if (c == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        String selected = c.selected();
        if (c.mLevel == 0 || selected == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        String didl = didl(c.mDevice, selected);
        if (didl == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        metadata.Value = didl.getBytes(StandardCharsets.UTF_8);
        return OK;
    }

    /** The DIDL-Lite description of a content object of the local server, or null if it has none. */
    static String didl(String device, String id) {
        Map<String, List<String>> metadata = StandInMediaServer.metadata(id);
        if (metadata == null || !device.equals(StandInMediaServer.udn())) {
            return null;
        }
        return didl(metadata);
    }

    /** The DIDL-Lite description of a content object with this metadata. */
    static String didl(Map<String, List<String>> metadata) {
        String uri = value(metadata, "Resource@URI", 0);
        String element = uri == null ? "container" : "item";
        StringBuilder xml = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        xml.append('<').append(element).append(" id=\"").append(escape(value(metadata, "Object@id", 0)))
                .append("\" parentID=\"").append(escape(value(metadata, "Object@parentID", 0)))
                .append("\" restricted=\"1\">");
        xml.append("<dc:title>").append(escape(value(metadata, "Title", 0))).append("</dc:title>");
        xml.append("<upnp:class>").append(escape(value(metadata, "upnp:class", 0))).append("</upnp:class>");
        if (uri != null) {
            xml.append("<res protocolInfo=\"").append(escape(value(metadata, "Resource@ProtocolInfo", 0)))
                    .append("\" size=\"").append(escape(value(metadata, "Resource@Size", 0))).append('"');
            String resolution = value(metadata, "Resource@Resolution", 0);
            if (resolution != null) {
                xml.append(" resolution=\"").append(escape(resolution)).append('"');
            }
            String duration = value(metadata, "Resource@Duration", 0);
            if (duration != null) {
                xml.append(" duration=\"").append(escape(duration)).append('"');
            }
            xml.append('>').append(escape(uri)).append("</res>");
        }
        xml.append("</").append(element).append("></DIDL-Lite>");
        return xml.toString();
    }

    static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    public static int tm_dmscp_get_device_info_jni(int context, int reserved, tm_string_class_j info) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_get_search_capabilities_jni(int context, int reserved, tm_string_class_j capabilities) {
        if (context(context) == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        capabilities.Value = "";
        return OK;
    }

    public static int tm_dmscp_get_sort_capabilities_jni(int context, int reserved, tm_string_class_j capabilities) {
        return tm_dmscp_get_search_capabilities_jni(context, reserved, capabilities);
    }

    public static int tm_dmscp_set_sort_option_jni(int context, String sort) {
        return context(context) == null ? tm_nmc_common_j.CP_ERR_INVALID_PARAM : NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_get_scaled_image_url_jni(int context, String resolution, int scaleMode, tm_string_class_j url) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_get_server_urls_jni(int context, int serverType, String[] urls) {
        // Returns the number of URLs, filling in as many as fit.
        if (serverType != 0 || !StandInMediaServer.isRunning()) {
            return 0;
        }
        if (urls != null && urls.length > 0) {
            urls[0] = "http://" + StandInMediaServer.address();
        }
        return 1;
    }

    // ---- ioctls ----

    public static int tm_dmscp_ioctl_jni(int context, String command, int reserved, tm_string_class_j value) {
        if (context == 0) {
            return StandInEngine.ioctl(command, value);
        }
        Context c = context(context);
        if (c == null || command == null) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        if (command.startsWith("SetContainerIDEvtMode ") || command.startsWith("SetContainerCountUpdate ")
                || command.startsWith("SetRestrictedContentViewEnabled ")) {
            // The local server has no restricted content and sends no container events to change.
            return OK;
        }
        if (command.equals("GetItemPath")) {
            StandInMediaServer.Item item = c.mLevel == 0 ? null : StandInMediaServer.item(c.selected());
            if (item == null || item.mFile == null) {
                return tm_nmc_common_j.CP_ERR_NOT_FOUND;
            }
            value.Value = item.mFile.getAbsolutePath();
            return OK;
        }
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_ioctl_async_jni(final int context, final String command,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                tm_string_class_j value = new tm_string_class_j(null);
                int result = tm_dmscp_ioctl_jni(context, command, 0, value);
                return new Object[] {result, value.Value};
            }
        });
    }

    // ---- the local server ----

    public static int tm_dmscp_get_bookmark_for_local_file_jni(String path, tm_string_class_j bookmark) {
        String id = path == null ? null : StandInMediaServer.itemFor(new File(path));
        if (id == null) {
            return tm_nmc_common_j.CP_ERR_NOT_FOUND;
        }
        bookmark.Value = StandInMediaServer.udn() + "," + id;
        return OK;
    }

    /** Calls the local server's RPC interface over HTTP; its answer, or null if it fails. */
    public static String tm_dmscp_invoke_server_rpc_jni(String host, String path, String body) {
        String address = StandInMediaServer.address();
        if (address == null || path == null) {
            return null;
        }
        try {
            int q = path.indexOf('?');
            String query = q < 0 ? null : path.substring(q + 1);
            URL url = new URI("http", address, q < 0 ? path : path.substring(0, q), query, null).toURL();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                if (connection.getResponseCode() != 200) {
                    return null;
                }
                try (InputStream in = connection.getInputStream()) {
                    return StandInMediaServer.read(in);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | java.net.URISyntaxException e) {
            return null;
        }
    }

    public static boolean upnp_client_db_get_stream_active() {
        return StandInMediaServer.isStreamActive();
    }

    // ---- asynchronous forms ----

    public static int tm_dmscp_get_count_async_jni(final int context, tm_nmc_async_resultListenerInterface<?> listener,
            int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                tm_int32_class_j count = new tm_int32_class_j(0);
                return new Object[] {tm_dmscp_get_count_jni(context, count), count.Value};
            }
        });
    }

    public static int tm_dmscp_get_bookmark_async_jni(final int context, tm_nmc_async_resultListenerInterface<?> listener,
            int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                tm_string_class_j bookmark = new tm_string_class_j(null);
                return new Object[] {tm_dmscp_get_bookmark_jni(context, 0, bookmark), bookmark.Value};
            }
        });
    }

    public static int tm_dmscp_go_bookmark_async_jni(final int context, final String bookmark,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                return new Object[] {tm_dmscp_go_bookmark_jni(context, bookmark), null};
            }
        });
    }

    public static int tm_dmscp_go_bookmark_sorted_async_jni(final int context, final String bookmark, final String sort,
            final boolean fallback, tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                tm_boolean_class_j sortFailed = new tm_boolean_class_j(false);
                int result = tm_dmscp_go_bookmark_sorted_jni(context, bookmark, sort, fallback, sortFailed);
                return new Object[] {result, !sortFailed.Value};
            }
        });
    }

    public static int tm_dmscp_go_index_async_jni(final int context, final int index,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                return new Object[] {tm_dmscp_go_index_jni(context, index), null};
            }
        });
    }

    public static int tm_dmscp_go_parent_async_jni(final int context, tm_nmc_async_resultListenerInterface<?> listener,
            int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                return new Object[] {tm_dmscp_go_parent_jni(context), null};
            }
        });
    }

    public static int tm_dmscp_go_directory_async_jni(final int context, tm_nmc_async_resultListenerInterface<?> listener,
            int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                return new Object[] {tm_dmscp_go_directory_jni(context), null};
            }
        });
    }

    public static int tm_dmscp_get_metadata_async_jni(final int context, int offset, int count, boolean lowercase,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                tm_byte_array_class_j metadata = new tm_byte_array_class_j(null);
                return new Object[] {tm_dmscp_get_metadata_jni(context, 0, metadata), metadata.Value};
            }
        });
    }

    public static int tm_dmscp_reload_metadata_async_jni(final int context, boolean flush,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(context, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                // The local server's metadata is read afresh on every request.
                return new Object[] {context(context) == null ? tm_nmc_common_j.CP_ERR_INVALID_PARAM : OK, null};
            }
        });
    }

    public static int tm_dmscp_get_server_urls_async_jni(final int serverType, tm_nmc_async_resultListenerInterface<?> listener,
            int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.async(0, listener, timeout, asyncId, new StandInEngine.Work() {
            @Override
            public Object[] run() {
                String[] urls = new String[1];
                int count = tm_dmscp_get_server_urls_jni(0, serverType, urls);
                return count == 0 ? new Object[] {tm_nmc_common_j.CP_ERR_NOT_FOUND, null} : new Object[] {OK, urls[0]};
            }
        });
    }

    // ---- what the local server doesn't offer ----

    public static int tm_dmscp_set_metadata_jni(int context, String name, int index, String value) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_delete_object_jni(int context) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_download_jni(int context, tm_nmc_downloadListenerInterface listener, String name, int index,
            int reserved) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_search_jni(int context, byte[] criteria) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_search_jni(int context, String criteria) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_search_level_jni(int context, byte[] criteria) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_reset_audiobook_position_jni(int context) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_multiuser_login_jni(int context, String user, String password) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_multiuser_logout_jni(int context) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_multiuser_check_access_jni(int context, String user, String password) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_upload_jni(int context, tm_nmc_uploadListenerInterface listener, byte[] name,
            String protocol, int retries, int reserved, tm_string_class_j bookmark, int size) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_upload_playlist_jni(int context, tm_nmc_uploadListenerInterface listener, String name,
            int mediaType, int format, int retries, int reserved, tm_string_class_j bookmark) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_playlist_create_jni(int context, String title, String containerId, tm_string_class_j id) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_playlist_create_from_playlistType_jni(int context, String title, int mediaType,
            boolean unique, tm_string_class_j id) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_playlist_get_num_items_jni(int context, String playlist, tm_int32_class_j count) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_playlist_get_item_position_jni(int context, String item, tm_int32_class_j position) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_playlist_append_item_jni(int context, String playlist, String object, tm_string_class_j id) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_playlist_add_item_jni(int context, String playlist, String object, int position,
            tm_string_class_j id, tm_int32_class_j realPosition) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_playlist_append_list_jni(int context, String playlist, String[] objects,
            tm_int32_class_j count) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_playlist_append_container_jni(int context, String playlist, String container,
            tm_int32_class_j count) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_playlist_remove_item_jni(int context, String item) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_playlist_move_item_jni(int context, String item, int position, tm_int32_class_j realPosition) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_set_metadata_async_jni(int context, String name, int index, String value,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_search_async_jni(int context, byte[] criteria, tm_nmc_async_resultListenerInterface<?> listener,
            int timeout, tm_int32_class_j asyncId) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_search_level_async_jni(int context, byte[] criteria,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_delete_object_async_jni(int context, String object,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_reset_audiobook_position_async_jni(int context,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_upload_playlist_async_jni(int context, String name,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_dtcp_move_download_init_with_selector_jni(int context, tm_string_class_j targetName,
            tm_int32_class_j session) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_dtcp_move_download_start_jni(int session) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_dtcp_move_download_finish_jni(int session) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_dtcp_move_download_cancel_jni(int session) {
        return NOT_IMPLEMENTED;
    }

    public static int tm_dmscp_dtcp_move_download_status_jni(int session, tm_int64_class_j received, tm_int64_class_j size,
            tm_int32_class_j state) {
        return NOT_IMPLEMENTED;
    }
}
