/*
 * Answers UPnP AV control by SOAP but never decodes media: Play fetches the URI and only counts
 * its bytes, and the reported position comes from the wall clock, not from playback.
 */
package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in TV's UPnP media renderer (DLNA DMR): its device description at
 * {@link #descriptionUrl}, and the AVTransport and RenderingControl services by SOAP. It takes a URI
 * to play (SetAVTransportURI), plays it (fetching it over HTTP, as a TV does), pauses, stops, seeks
 * and sets its volume, and reports its transport state, position and volume. It records (see
 * {@link Record}) each URI it was told to play ("play"), what it fetched ("fetch"), each transport
 * state it enters ("state"), each volume it was set to ("volume") and each seek ("seek"). It doesn't play
 * the MIME types the TV's settings say it refuses: Play answers UPnP error 704 (playback format not
 * supported) and it records "refuse".
 */
public final class DlnaRenderer implements StandInTvs.Part {

    /** The port the renderer listens on, at the TV's address. */
    public static final int PORT = 9197;
    private static final String DESCRIPTION = "/dmr";
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";
    /** RenderingControl's control URL; the app posts SetVolume to the base URL + this. */
    private static final String RENDERING_CONTROL_URL = "/smp_13_";
    private static final String AV_TRANSPORT_URL = "/AVTransport/control";

    /** Where a renderer of the TV describes itself. */
    public static String descriptionUrl(TvSettings.Tv tv) {
        return "http://" + tv.ip + ":" + PORT + DESCRIPTION;
    }

    private final Map<String, Renderer> mRenderers = new ConcurrentHashMap<String, Renderer>();

    @Override
    public void start(TvSettings.Tv tv) throws IOException {
        Renderer renderer = new Renderer(tv);
        renderer.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(tv.ip), PORT), 0);
        renderer.mServer.createContext("/", renderer);
        renderer.mServer.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "DMR " + tv.ip);
            thread.setDaemon(true);
            return thread;
        }));
        renderer.mServer.start();
        mRenderers.put(tv.ip, renderer);
    }

    @Override
    public void stop(TvSettings.Tv tv) {
        Renderer renderer = mRenderers.remove(tv.ip);
        if (renderer != null) {
            renderer.mServer.stop(0);
            renderer.stopPlaying();
        }
    }

    /** One TV's renderer and its transport state. */
    private static final class Renderer implements HttpHandler {
        final TvSettings.Tv mTv;
        final String mUdn;
        HttpServer mServer;

        String mUri = "";
        String mMetadata = "";
        String mState = "NO_MEDIA_PRESENT";
        String mStatus = "OK";
        String mStoppedReason = "";
        int mVolume = 20;
        /** The play position when the clock last started or stopped, and when it started. */
        long mPositionMillis;
        long mPlayingSince;
        long mDurationMillis;
        Thread mFetch;

        Renderer(TvSettings.Tv tv) {
            mTv = tv;
            mUdn = "uuid:" + UUID.nameUUIDFromBytes(("renderer " + tv.mac).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String answer;
            int status = 200;
            // GET answers only the device description; the SCPD and event URLs advertised in it,
            // and any SUBSCRIBE, get 404. A UPnP device serves its service descriptions at SCPDURL
            // and takes event subscriptions.
            if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals(DESCRIPTION)) {
                answer = description();
            } else if ("POST".equals(exchange.getRequestMethod())) {
                String soapAction = exchange.getRequestHeaders().getFirst("SOAPACTION");
                String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                // The service is taken from the SOAPACTION header alone and the request path is
                // ignored. An action posted to either control URL reaches whichever service the
                // header names, whereas a UPnP device ties each control URL to one service.
                String[] action = soapAction == null ? new String[0] : soapAction.replace("\"", "").trim().split("#");
                Object[] result = action.length == 2 ? act(action[0], action[1], body) : new Object[] {401, null};
                if (result[0] instanceof Integer) {
                    status = 500;
                    answer = fault((Integer) result[0]);
                } else {
                    answer = envelope("<u:" + action[1] + "Response xmlns:u=\"" + action[0] + "\">" + result[0]
                            + "</u:" + action[1] + "Response>");
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        private String description() {
            String base = "http://" + mTv.ip + ":" + PORT;
            return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                    + "<specVersion><major>1</major><minor>0</minor></specVersion><URLBase>" + base + "</URLBase>"
                    + "<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                    + "<friendlyName>" + escape(mTv.name) + "</friendlyName><modelName>" + escape(mTv.model)
                    + "</modelName><UDN>" + mUdn + "</UDN><serviceList>"
                    + service(AV_TRANSPORT, "AVTransport", AV_TRANSPORT_URL)
                    + service(RENDERING_CONTROL, "RenderingControl", RENDERING_CONTROL_URL)
                    + "</serviceList></device></root>";
        }

        private static String service(String type, String name, String controlUrl) {
            return "<service><serviceType>" + type + "</serviceType><serviceId>urn:upnp-org:serviceId:" + name
                    + "</serviceId><controlURL>" + controlUrl + "</controlURL><eventSubURL>" + controlUrl
                    + "/event</eventSubURL><SCPDURL>" + controlUrl + "/scpd.xml</SCPDURL></service>";
        }

        /** Carries out an action: the response's arguments, or an Integer UPnP error code. */
        private synchronized Object[] act(String service, String action, String body) {
            if (service.equals(RENDERING_CONTROL)) {
                switch (action) {
                case "GetVolume":
                    return ok("<CurrentVolume>" + mVolume + "</CurrentVolume>");
                case "SetVolume":
                    try {
                        mVolume = Math.max(0, Math.min(100, Integer.parseInt(arg(body, "DesiredVolume").trim())));
                    } catch (RuntimeException e) {
                        return new Object[] {402};
                    }
                    Record.add(mTv.ip, "volume", Integer.toString(mVolume));
                    return ok("");
                default:
                    return new Object[] {401};
                }
            }
            if (!service.equals(AV_TRANSPORT)) {
                return new Object[] {401};
            }
            switch (action) {
            case "SetAVTransportURI": {
                String uri = arg(body, "CurrentURI");
                if (uri == null || uri.trim().length() == 0) {
                    return new Object[] {402};
                }
                stopPlaying();
                mUri = uri.trim();
                mMetadata = arg(body, "CurrentURIMetaData");
                mMetadata = mMetadata == null ? "" : mMetadata;
                mDurationMillis = duration(mMetadata);
                mPositionMillis = 0;
                mStatus = "OK";
                Record.add(mTv.ip, "play", mUri);
                setState("STOPPED");
                return ok("");
            }
            case "Play":
                if (mUri.length() == 0) {
                    return new Object[] {701};
                }
                if (mTv.refuses != null && mTv.refuses.contains(mimeType(mMetadata))) {
                    Record.add(mTv.ip, "refuse", mUri);
                    return new Object[] {704};
                }
                if (!mState.equals("PLAYING")) {
                    play();
                }
                return ok("");
            case "Pause":
                if (!mState.equals("PLAYING")) {
                    return new Object[] {701};
                }
                mPositionMillis = position();
                setState("PAUSED_PLAYBACK");
                return ok("");
            case "Stop":
                if (mUri.length() == 0) {
                    return new Object[] {701};
                }
                stopPlaying();
                mPositionMillis = 0;
                mStoppedReason = "STOPPED_CP";
                setState("STOPPED");
                return ok("");
            case "Seek": {
                long target = millis(arg(body, "Target"));
                if (!"REL_TIME".equals(arg(body, "Unit")) || target < 0) {
                    return new Object[] {710};
                }
                if (mUri.length() == 0) {
                    return new Object[] {701};
                }
                mPositionMillis = target;
                mPlayingSince = System.currentTimeMillis();
                Record.add(mTv.ip, "seek", arg(body, "Target"));
                return ok("");
            }
            case "GetTransportInfo":
                return ok("<CurrentTransportState>" + state() + "</CurrentTransportState><CurrentTransportStatus>"
                        + mStatus + "</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>");
            case "GetPositionInfo":
                return ok("<Track>" + (mUri.length() == 0 ? 0 : 1) + "</Track><TrackDuration>" + time(mDurationMillis)
                        + "</TrackDuration><TrackMetaData>" + escape(mMetadata) + "</TrackMetaData><TrackURI>"
                        + escape(mUri) + "</TrackURI><RelTime>" + time(position()) + "</RelTime><AbsTime>"
                        + time(position()) + "</AbsTime><RelCount>2147483647</RelCount><AbsCount>2147483647</AbsCount>");
            case "GetMediaInfo":
                return ok("<NrTracks>" + (mUri.length() == 0 ? 0 : 1) + "</NrTracks><MediaDuration>"
                        + time(mDurationMillis) + "</MediaDuration><CurrentURI>" + escape(mUri)
                        + "</CurrentURI><CurrentURIMetaData>" + escape(mMetadata)
                        + "</CurrentURIMetaData><NextURI></NextURI><NextURIMetaData></NextURIMetaData>"
                        + "<PlayMedium>NETWORK</PlayMedium><RecordMedium>NOT_IMPLEMENTED</RecordMedium>"
                        + "<WriteStatus>NOT_IMPLEMENTED</WriteStatus>");
            case "X_PlayerAppHint":
                Record.add(mTv.ip, "hint", arg(body, "UpnpClass") + " " + arg(body, "PlayerHint"));
                return ok("");
            case "X_GetStoppedReason":
                return ok("<StoppedReason>" + mStoppedReason + "</StoppedReason>");
            default:
                return new Object[] {401};
            }
        }

        private static Object[] ok(String arguments) {
            return new Object[] {arguments};
        }

        /** Starts playing: fetches the URI as a TV would, then runs the play clock. */
        private void play() {
            setState("TRANSITIONING");
            final String uri = mUri;
            mFetch = new Thread(() -> fetch(uri), "DMR fetch " + mTv.ip);
            mFetch.setDaemon(true);
            mFetch.start();
        }

        private void fetch(String uri) {
            long bytes = 0;
            String type = null;
            boolean ok;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection(Proxy.NO_PROXY);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                ok = connection.getResponseCode() / 100 == 2;
                type = connection.getContentType();
                if (ok) {
                    synchronized (this) {
                        if (uri.equals(mUri) && mState.equals("TRANSITIONING")) {
                            mPlayingSince = System.currentTimeMillis();
                            setState("PLAYING");
                        }
                    }
                    try (InputStream in = connection.getInputStream()) {
                        byte[] buffer = new byte[16384];
                        int n;
                        // The bytes are counted and dropped, so the fetch only shows that the URI
                        // could be read. A slow or endless stream keeps this thread busy until the
                        // server ends it or stopPlaying interrupts it.
                        while ((n = in.read(buffer)) > 0 && !Thread.currentThread().isInterrupted()) {
                            bytes += n;
                        }
                    }
                }
                connection.disconnect();
            } catch (IOException e) {
                ok = false;
            }
            Record.add(mTv.ip, "fetch", (ok ? "" : "failed ") + uri + " " + type + " " + bytes + " bytes");
            if (!ok) {
                synchronized (this) {
                    if (uri.equals(mUri)) {
                        mStatus = "ERROR_OCCURRED";
                        mStoppedReason = "STOPPED_ERROR";
                        setState("STOPPED");
                    }
                }
            }
        }

        synchronized void stopPlaying() {
            if (mFetch != null) {
                mFetch.interrupt();
                mFetch = null;
            }
        }

        private void setState(String state) {
            if (!state.equals(mState)) {
                mState = state;
                Record.add(mTv.ip, "state", state);
            }
        }

        /** The state, after the play clock has reached the end of an item whose duration is known. */
        private String state() {
            // Only GetTransportInfo calls state(), so the move to STOPPED at the end of an item
            // happens only when a control point polls for it. A renderer that really plays would
            // stop at the end of the media on its own. Items without a duration in their metadata
            // never end this way.
            if (mState.equals("PLAYING") && mDurationMillis > 0 && position() >= mDurationMillis) {
                stopPlaying();
                mPositionMillis = 0;
                mStoppedReason = "";
                setState("STOPPED");
            }
            return mState;
        }

        private long position() {
            if (mState.equals("PLAYING")) {
                long position = mPositionMillis + System.currentTimeMillis() - mPlayingSince;
                return mDurationMillis > 0 ? Math.min(position, mDurationMillis) : position;
            }
            return mPositionMillis;
        }

        /** The MIME type of the item's first resource in its DIDL-Lite metadata (its protocolInfo), or "". */
        private static String mimeType(String didl) {
            Matcher m = Pattern.compile("protocolInfo=\"[^:\"]*:[^:\"]*:([^:\"]*)").matcher(didl);
            return m.find() ? m.group(1) : "";
        }

        /** The duration of the item's first resource in its DIDL-Lite metadata, or 0. */
        private static long duration(String didl) {
            Matcher m = Pattern.compile("duration=\"([^\"]*)\"").matcher(didl);
            return m.find() ? Math.max(0, millis(m.group(1))) : 0;
        }
    }

    // ---- SOAP ----

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>";
    }

    private static String fault(int code) {
        return envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code
                + "</errorCode><errorDescription>error " + code + "</errorDescription></UPnPError></detail></s:Fault>");
    }

    /** The text of an action argument, unescaped; null if the request has none. */
    private static String arg(String body, String name) {
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        if (!m.find()) {
            return body.contains("<" + name + "/>") ? "" : null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** "H:MM:SS[.fff]" as milliseconds; -1 if it isn't such a time. */
    private static long millis(String time) {
        if (time == null) {
            return -1;
        }
        Matcher m = Pattern.compile("(\\d+):(\\d{1,2}):(\\d{1,2})(?:\\.(\\d+))?").matcher(time.trim());
        if (!m.matches()) {
            return -1;
        }
        long millis = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 1000;
        if (m.group(4) != null) {
            millis += Long.parseLong((m.group(4) + "00").substring(0, 3));
        }
        return millis;
    }

    private static String time(long millis) {
        long seconds = millis / 1000;
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
