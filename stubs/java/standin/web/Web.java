package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import standin.tv.Record;

/**
 * The remote servers the app calls under placeholder hosts (program search, push registration, usage logs,
 * the art store, ...), which can't be had here, stood in on this machine. The settings in the pom point the
 * app's HTTP(S) traffic for every host but this machine's at this stand-in, as an HTTP proxy on
 * 127.0.0.1:{@value #PORT} (http(s).proxyHost/proxyPort), and make the app trust its certificate
 * (javax.net.ssl.trustStore, stubs/resources/standin/web/trust.p12). It answers each host through the
 * {@link Site} registered for it, over TLS with its own certificate (web.p12, for *.example and its
 * subdomains) for https, and records each request in {@link Record} under the host's name.
 */
public final class Web {

    /** The port the settings point the app's proxy at. */
    public static final int PORT = 3128;

    /** One stood-in server: answers the requests for its host. */
    public interface Site {
        Response handle(Request request) throws Exception;
    }

    /** A request as the site sees it. */
    public static final class Request {
        public String method;
        public String host;
        /** The path, without the query. */
        public String path;
        /** The query string, or null. */
        public String query;
        /** Header names in lower case. */
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];
        /** Whether it came over TLS. */
        public boolean secure;

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The value of a query parameter, or null. */
        public String param(String name) {
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (key.equals(name)) {
                    return eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /** A site's answer. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The stood-in servers, by host name. */
    private static final Map<String, Site> SITES = new HashMap<>();

    static {
        site(ProgramSearch.HOST, new ProgramSearch());
        site(Payments.HOST, new Payments());
        site(PrivacyPolicy.HOST, new PrivacyPolicy());
        site(PushServer.HOST, new PushServer());
        site(LogPolicy.HOST, new LogPolicy());
        site(UsageLog.HOST, new UsageLog());
        site(EventLog.HOST, new EventLog());
        ArtStore.register();
    }

    private static ServerSocket server;
    private static SSLContext tls;

    private Web() {
    }

    /** Starts the proxy, if it isn't running. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Web.class.getResourceAsStream("/standin/web/web.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "standin".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop(server);
            }
        }, "stand-in web");
        accept.setDaemon(true);
        accept.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            server = null;
        }
    }

    /** Registers the stand-in for a host (replacing any earlier one). */
    public static synchronized void site(String host, Site site) {
        SITES.put(host.toLowerCase(Locale.ROOT), site);
    }

    private static synchronized Site siteFor(String host) {
        return SITES.get(host.toLowerCase(Locale.ROOT));
    }

    private static void acceptLoop(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "stand-in web connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            String line = readLine(in);
            if (line == null) {
                return;
            }
            String[] parts = line.split(" ");
            if ("CONNECT".equals(parts[0])) {
                // A tunnel for https: answer it, then speak TLS as the host itself.
                while (!readLine(in).isEmpty()) {
                    // headers of the CONNECT request
                }
                String host = parts[1].substring(0, parts[1].lastIndexOf(':'));
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                secure.setUseClientMode(false);
                secure.setWantClientAuth(true);
                secure.startHandshake();
                serveRequests(secure, secure.getInputStream(), null, host, true);
            } else {
                serveRequests(socket, in, line, null, false);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed anyway
            }
        }
    }

    /** Answers the requests that come on one connection, until it closes. */
    private static void serveRequests(Socket socket, InputStream in, String firstLine, String tunnelHost,
                                      boolean secure) throws IOException {
        OutputStream out = socket.getOutputStream();
        String line = firstLine;
        while (true) {
            if (line == null) {
                line = readLine(in);
            }
            if (line == null || line.isEmpty()) {
                return;
            }
            Request request = new Request();
            request.secure = secure;
            String[] parts = line.split(" ");
            request.method = parts[0];
            String target = parts[1];
            for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT),
                        header.substring(colon + 1).trim());
            }
            if (target.startsWith("http://") || target.startsWith("https://")) {
                // A plain-http proxy request names the whole URL.
                java.net.URI uri = java.net.URI.create(target);
                request.host = uri.getHost();
                target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
            } else {
                request.host = tunnelHost != null ? tunnelHost : hostOf(request.headers.get("host"));
            }
            int question = target.indexOf('?');
            request.path = question < 0 ? target : target.substring(0, question);
            request.query = question < 0 ? null : target.substring(question + 1);
            request.body = readBody(in, request.headers);
            Record.add(request.host, request.method, target);
            write(out, answer(request));
            if ("close".equalsIgnoreCase(request.headers.get("connection"))) {
                return;
            }
            line = null;
        }
    }

    private static Response answer(Request request) {
        Site site = siteFor(request.host);
        if (site == null) {
            return Response.text(502, "no stand-in for " + request.host);
        }
        try {
            return site.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.text(500, String.valueOf(e));
        }
    }

    private static void write(OutputStream out, Response response) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
                .append(response.status < 300 ? "OK" : "Error").append("\r\n");
        if (response.contentType != null) {
            head.append("Content-Type: ").append(response.contentType).append("\r\n");
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("Content-Length: ").append(response.body.length).append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(response.body);
        out.flush();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0;
                 size = Integer.parseInt(readLine(in).trim(), 16)) {
                body.write(readFully(in, size));
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] bytes = new byte[size];
        int read = 0;
        while (read < size) {
            int n = in.read(bytes, read, size - read);
            if (n < 0) {
                throw new IOException("connection closed in a body");
            }
            read += n;
        }
        return bytes;
    }

    private static String hostOf(String hostHeader) {
        if (hostHeader == null) {
            return "";
        }
        int colon = hostHeader.lastIndexOf(':');
        return colon < 0 ? hostHeader : hostHeader.substring(0, colon);
    }

    /** A line of the request head, without its CRLF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int end = line.length();
                return end > 0 && line.charAt(end - 1) == '\r' ? line.substring(0, end - 1) : line.toString();
            }
            line.append((char) c);
        }
        return line.length() == 0 ? null : line.toString();
    }
}
