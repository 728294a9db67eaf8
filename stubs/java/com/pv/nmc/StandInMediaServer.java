package com.pv.nmc;

import com.pv.twonky.localserver.ShareSettings;
import com.pv.twonky.utils.MediaTypeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import standin.PhoneMediaStore;

/**
 * Stand-in for the library's native local media server: it shares the media files of the shared
 * folders (the "contentdir" option, "+A|/path,...") over HTTP on this machine (127.0.0.1), with the
 * server's RPC interface under /rpc/ and each file under /media/. It holds the content tree the
 * media-server control point ({@link tm_dms_cp_j}) browses: the root "0", a container per media type
 * and the files (with a song's or video's duration as the phone's media store reads it), and maps
 * local files to bookmarks. It writes its RPC port to "db.info" in the app data folder ("sp:port"),
 * as the library expects.
 */
final class StandInMediaServer {

    static final String ROOT = "0";
    private static final String[][] CONTAINERS = {{"music", "Music", MediaTypeUtil.AUDIO},
            {"video", "Videos", MediaTypeUtil.VIDEO}, {"pictures", "Pictures", MediaTypeUtil.IMAGE}};
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        String[] types = {"mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "3g2", "video/3gpp2",
                "wmv", "video/x-ms-wmv", "asf", "video/x-ms-asf", "mov", "video/quicktime", "ism", "video/mp4",
                "ismv", "video/mp4", "tts", "video/vnd.dlna.mpeg-tts", "m2ts", "video/vnd.dlna.mpeg-tts",
                "mts", "video/vnd.dlna.mpeg-tts", "ts", "video/mp2t", "m2t", "video/mp2t", "mkv", "video/x-matroska",
                "avi", "video/x-msvideo", "divx", "video/divx", "mp3", "audio/mpeg", "m4a", "audio/mp4",
                "wma", "audio/x-ms-wma", "isma", "audio/mp4", "bmp", "image/bmp", "gif", "image/gif",
                "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png"};
        for (int i = 0; i < types.length; i += 2) {
            MIME_TYPES.put(types[i], types[i + 1]);
        }
    }

    /** One object of the content tree. */
    static final class Item {
        final String mId;
        final String mParentId;
        final String mTitle;
        final File mFile;
        final String mMediaType;
        final List<String> mChildren;
        /** A song's or video's duration (ms) as the phone's media store reads it, or -1. */
        final long mDuration;

        Item(String id, String parentId, String title, File file, String mediaType, boolean container) {
            mId = id;
            mParentId = parentId;
            mTitle = title;
            mFile = file;
            mMediaType = mediaType;
            mChildren = container ? new ArrayList<String>() : null;
            mDuration = MediaTypeUtil.AUDIO.equals(mediaType) ? PhoneMediaStore.audioDuration(file)
                    : MediaTypeUtil.VIDEO.equals(mediaType) ? PhoneMediaStore.isoMediaDuration(file) : -1;
        }

        boolean isContainer() {
            return mChildren != null;
        }
    }

    private static HttpServer sServer;
    private static File sInfoFile;
    private static String sUdn;
    private static List<ShareSettings.Share> sShares = new ArrayList<ShareSettings.Share>();
    private static final Map<String, Item> sItems = new LinkedHashMap<String, Item>();
    private static final Map<String, String> sIdsByPath = new HashMap<String, String>();
    private static final Map<String, String> sClients = new LinkedHashMap<String, String>();
    private static final AtomicInteger sActiveStreams = new AtomicInteger();
    private static volatile boolean sScanning;
    private static int sNextItem = 1;

    private StandInMediaServer() {
    }

    // ---- start and stop ----

    static synchronized int start(Map<String, String> options) {
        if (sServer != null) {
            return tm_nmc_common_j.CP_ERR_DUPLICATE;
        }
        String appData = options.get("appdata");
        int port = 0;
        try {
            port = Integer.parseInt(options.containsKey("httpport") ? options.get("httpport") : "0");
        } catch (NumberFormatException e) {
            return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
        }
        try {
            // The server binds to the loopback address only, so the shared files can be reached
            // from this machine alone. A DLNA media server of the kind it stands in for is found
            // and used by other devices on the local network.
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            return tm_nmc_common_j.CP_ERR_OUT_OF_RESOURCES;
        }
        sServer.createContext("/rpc/", new RpcHandler());
        sServer.createContext("/media/", new MediaHandler());
        sServer.setExecutor(Executors.newCachedThreadPool(StandInEngine.daemon("media-server")));
        sServer.start();
        sUdn = "uuid:" + UUID.nameUUIDFromBytes(("media server " + appData).getBytes(StandardCharsets.UTF_8));
        if (appData != null) {
            sInfoFile = new File(appData, "db.info");
            try (OutputStream out = new FileOutputStream(sInfoFile)) {
                out.write(("sp:" + sServer.getAddress().getPort() + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                sInfoFile = null;
            }
        }
        sItems.clear();
        sIdsByPath.clear();
        sClients.clear();
        sItems.put(ROOT, new Item(ROOT, null, StandInEngine.getOption("friendlyname"), null, null, true));
        setShares(StandInEngine.getOption("contentdir"));
        rescan();
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    static synchronized void stop() {
        if (sServer == null) {
            return;
        }
        sServer.stop(0);
        ((java.util.concurrent.ExecutorService) sServer.getExecutor()).shutdownNow();
        sServer = null;
        if (sInfoFile != null) {
            sInfoFile.delete();
            sInfoFile = null;
        }
        tm_dms_cp_j.onServerGone(sUdn);
    }

    static synchronized boolean isRunning() {
        return sServer != null;
    }

    static synchronized String udn() {
        return sUdn;
    }

    /** The server's HTTP address, "127.0.0.1:port". */
    static synchronized String address() {
        return sServer == null ? null : "127.0.0.1:" + sServer.getAddress().getPort();
    }

    static boolean isStreamActive() {
        return sActiveStreams.get() > 0;
    }

    // ---- content ----

    private static synchronized void setShares(String contentdir) {
        sShares = new ArrayList<ShareSettings.Share>();
        ShareSettings settings = new ShareSettings(contentdir);
        for (int i = 0; i < settings.getShareCount(); i++) {
            if (settings.getShare(i).getPath() != null) {
                sShares.add(settings.getShare(i));
            }
        }
    }

    /** Scans the shared folders again, in the background ("info_status" tells when it is done). */
    static void rescan() {
        sScanning = true;
        Thread scan = new Thread("media-server-scan") {
            @Override
            public void run() {
                List<ShareSettings.Share> shares;
                synchronized (StandInMediaServer.class) {
                    shares = new ArrayList<ShareSettings.Share>(sShares);
                }
                for (ShareSettings.Share share : shares) {
                    scan(new File(share.getPath()), 0);
                }
                sScanning = false;
            }
        };
        scan.setDaemon(true);
        scan.start();
    }

    private static void scan(File dir, int depth) {
        File[] files = dir.listFiles();
        if (files == null || depth > 16) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(file, depth + 1);
            } else {
                itemFor(file);
            }
        }
    }

    /** The id of a shared media file, which it gets when first seen; null if it isn't one. */
    static synchronized String itemFor(File file) {
        if (sServer == null) {
            return null;
        }
        String path = file.getAbsolutePath();
        String id = sIdsByPath.get(path);
        if (id != null) {
            return id;
        }
        String mediaType = MediaTypeUtil.getMediaType(file.getName());
        if (!file.isFile() || !isShared(path, mediaType)) {
            return null;
        }
        String parent = null;
        for (String[] container : CONTAINERS) {
            if (container[2].equals(mediaType)) {
                parent = container[0];
                if (!sItems.containsKey(parent)) {
                    sItems.put(parent, new Item(parent, ROOT, container[1], null, null, true));
                    sItems.get(ROOT).mChildren.add(parent);
                }
            }
        }
        id = "item" + sNextItem++;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        sItems.put(id, new Item(id, parent, dot > 0 ? name.substring(0, dot) : name, file, mediaType, false));
        sItems.get(parent).mChildren.add(id);
        sIdsByPath.put(path, id);
        return id;
    }

    private static boolean isShared(String path, String mediaType) {
        for (ShareSettings.Share share : sShares) {
            if (path.startsWith(share.getPath() + File.separator)
                    && (MediaTypeUtil.AUDIO.equals(mediaType) && share.isMusicShared()
                    || MediaTypeUtil.VIDEO.equals(mediaType) && share.areVideosShared()
                    || MediaTypeUtil.IMAGE.equals(mediaType) && share.arePicturesShared())) {
                return true;
            }
        }
        return false;
    }

    static synchronized Item item(String id) {
        return sServer == null ? null : sItems.get(id);
    }

    /** The metadata of a content object, by name, each with its values. */
    static synchronized Map<String, List<String>> metadata(String id) {
        Item item = item(id);
        if (item == null) {
            return null;
        }
        Map<String, List<String>> metadata = new LinkedHashMap<String, List<String>>();
        put(metadata, "Title", item.mTitle);
        put(metadata, "Object@id", item.mId);
        put(metadata, "Object@parentID", item.mParentId);
        put(metadata, "PersistentBookmark", sUdn + "," + item.mId);
        if (!item.isContainer()) {
            String name = item.mFile.getName();
            String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
            String mime = mimeType(item.mFile);
            put(metadata, "upnp:class", upnpClass(item.mMediaType));
            put(metadata, "Extension", extension);
            put(metadata, "Resource@URI", "http://" + address() + "/media/" + item.mId + "." + extension);
            put(metadata, "Resource@ProtocolInfo", "http-get:*:" + mime + ":DLNA.ORG_OP=01;DLNA.ORG_CI=0");
            put(metadata, "Resource@MediaType", item.mMediaType);
            put(metadata, "Resource@Size", Long.toString(item.mFile.length()));
            if (MediaTypeUtil.IMAGE.equals(item.mMediaType)) {
                put(metadata, "Resource@Resolution", resolution(item.mFile));
            }
            if (item.mDuration >= 0) {
                put(metadata, "Resource@Duration", String.format(Locale.US, "%d:%02d:%02d.%03d",
                        item.mDuration / 3600000, item.mDuration / 60000 % 60, item.mDuration / 1000 % 60,
                        item.mDuration % 1000));
            }
        } else {
            put(metadata, "upnp:class", "object.container");
            put(metadata, "ChildCount", Integer.toString(item.mChildren.size()));
        }
        return metadata;
    }

    /** The metadata of the server itself. */
    static synchronized Map<String, List<String>> deviceMetadata() {
        if (sServer == null) {
            return null;
        }
        Map<String, List<String>> metadata = new LinkedHashMap<String, List<String>>();
        put(metadata, "friendlyName", StandInEngine.getOption("friendlyname"));
        put(metadata, "UDN", sUdn);
        put(metadata, "URLBase", "http://" + address());
        put(metadata, "deviceType", "urn:schemas-upnp-org:device:MediaServer:1");
        put(metadata, "isLocalDevice", "true");
        put(metadata, "isInternalDevice", "true");
        return metadata;
    }

    private static void put(Map<String, List<String>> metadata, String name, String value) {
        if (value != null) {
            metadata.put(name, Collections.singletonList(value));
        }
    }

    static String upnpClass(String mediaType) {
        if (MediaTypeUtil.IMAGE.equals(mediaType)) {
            return "object.item.imageItem.photo";
        }
        if (MediaTypeUtil.AUDIO.equals(mediaType)) {
            return "object.item.audioItem.musicTrack";
        }
        return "object.item.videoItem";
    }

    private static String mimeType(File file) {
        String name = file.getName();
        String mime = MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
        return mime == null ? "application/octet-stream" : mime;
    }

    private static String resolution(File file) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                ImageReader reader = readers.next();
                try {
                    reader.setInput(in);
                    return reader.getWidth(0) + "x" + reader.getHeight(0);
                } finally {
                    reader.dispose();
                }
            }
        } catch (IOException e) {
            // unreadable image: no resolution
        }
        return null;
    }

    // ---- RPC ----

    /** The answer to an RPC command ("name?arguments"), or null if it fails. */
    static String rpc(String command) {
        int q = command.indexOf('?');
        String name = q < 0 ? command : command.substring(0, q);
        String arguments = q < 0 ? "" : decode(command.substring(q + 1));
        switch (name) {
        case "version":
            return StandInEngine.VERSION;
        case "get_option":
            return StandInEngine.getOption(arguments.trim());
        case "set_option": {
            int eq = arguments.indexOf('=');
            if (eq <= 0) {
                return null;
            }
            String option = arguments.substring(0, eq).trim();
            String value = arguments.substring(eq + 1);
            StandInEngine.setOption(option, value);
            if (option.equals("contentdir")) {
                setShares(value);
                rescan();
            }
            return "";
        }
        case "get_all": {
            StringBuilder all = new StringBuilder();
            for (Map.Entry<String, String> option : StandInEngine.options().entrySet()) {
                all.append(option.getKey()).append('=').append(option.getValue()).append('\n');
            }
            return all.toString();
        }
        case "rescan":
            rescan();
            return "";
        case "info_status":
            return status();
        case "get_path": {
            Item item = item(arguments.startsWith("id=") ? arguments.substring(3) : arguments);
            return item == null || item.mFile == null ? null : item.mFile.getAbsolutePath();
        }
        case "info_connected_clients": {
            StringBuilder clients = new StringBuilder();
            synchronized (StandInMediaServer.class) {
                for (Map.Entry<String, String> client : sClients.entrySet()) {
                    clients.append("key|").append(client.getKey()).append("\nid|").append(client.getKey())
                            .append("\nuseragent|").append(client.getValue()).append("\n##########\n");
                }
            }
            return clients.toString();
        }
        case "resetclients":
            synchronized (StandInMediaServer.class) {
                sClients.clear();
            }
            return "";
        case "stop":
            new Thread("media-server-stop") {
                @Override
                public void run() {
                    stop();
                }
            }.start();
            return "";
        default:
            return null;
        }
    }

    private static synchronized String status() {
        int music = 0;
        int videos = 0;
        int pictures = 0;
        for (Item item : sItems.values()) {
            if (MediaTypeUtil.AUDIO.equals(item.mMediaType)) {
                music++;
            } else if (MediaTypeUtil.VIDEO.equals(item.mMediaType)) {
                videos++;
            } else if (MediaTypeUtil.IMAGE.equals(item.mMediaType)) {
                pictures++;
            }
        }
        return "dbupdate|" + (sScanning ? "scanning..." : "idle") + "\nmusictracks|" + music + "\npictures|" + pictures
                + "\nvideos|" + videos + "\n";
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    private static final class RpcHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getRawPath() + (exchange.getRequestURI().getRawQuery() == null
                    ? "" : "?" + exchange.getRequestURI().getRawQuery());
            String answer = rpc(path.substring("/rpc/".length()));
            byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        }
    }

    // ---- media ----

    /** Serves the files, whole or a byte range of them ("Range: bytes=from-to"). */
    private static final class MediaHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring("/media/".length());
            int dot = name.lastIndexOf('.');
            Item item = item(dot > 0 ? name.substring(0, dot) : name);
            if (item == null || item.mFile == null || !item.mFile.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            synchronized (StandInMediaServer.class) {
                String userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
                sClients.put(exchange.getRemoteAddress().getAddress().getHostAddress(), userAgent == null ? "" : userAgent);
            }
            long length = item.mFile.length();
            long from = 0;
            long to = length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            boolean partial = range != null && range.startsWith("bytes=");
            if (partial) {
                String[] bounds = range.substring(6).split("-", 2);
                try {
                    from = Long.parseLong(bounds[0].trim());
                    if (bounds.length > 1 && bounds[1].trim().length() > 0) {
                        to = Math.min(to, Long.parseLong(bounds[1].trim()));
                    }
                } catch (NumberFormatException e) {
                    partial = false;
                    from = 0;
                }
                if (partial && from > to) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    exchange.sendResponseHeaders(416, -1);
                    exchange.close();
                    return;
                }
            }
            exchange.getResponseHeaders().set("Content-Type", mimeType(item.mFile));
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (partial) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            long count = to - from + 1;
            exchange.sendResponseHeaders(partial ? 206 : 200, head ? -1 : (count == 0 ? -1 : count));
            if (!head && count > 0) {
                sActiveStreams.incrementAndGet();
                try (RandomAccessFile file = new RandomAccessFile(item.mFile, "r");
                     OutputStream out = exchange.getResponseBody()) {
                    file.seek(from);
                    byte[] buffer = new byte[16384];
                    while (count > 0) {
                        int n = file.read(buffer, 0, (int) Math.min(buffer.length, count));
                        if (n < 0) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        count -= n;
                    }
                } catch (IOException e) {
                    // the client went away
                } finally {
                    sActiveStreams.decrementAndGet();
                }
            }
            exchange.close();
        }
    }

    /** Reads a whole stream into a string (for the stand-in's own HTTP calls). */
    static String read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
