package standin.tv;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Part of the stand-in TV (a device these machines lack): one port of a TV, 8001 in plain text or 8002
 * over TLS with the TV's own certificate. As on the TV, plain HTTP requests and websocket channels
 * share the port: each connection is carried on to the TV's HTTP server, or to its channel server when
 * it asks for a websocket upgrade.
 */
final class TvPort implements Runnable {

    private final ServerSocket server;
    private final InetSocketAddress http;
    private final InetSocketAddress channels;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private final ExecutorService threads = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "stand-in-tv-port");
        thread.setDaemon(true);
        return thread;
    });

    TvPort(String ip, int port, SSLContext tls, InetSocketAddress http, InetSocketAddress channels)
            throws IOException {
        this.http = http;
        this.channels = channels;
        server = tls == null ? new ServerSocket() : tls.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(ip, port));
        threads.execute(this);
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                threads.execute(() -> carry(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the request's head, opens the way to the server that answers it and carries the bytes both ways. */
    private void carry(Socket client) {
        Socket back = new Socket();
        open.add(client);
        open.add(back);
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] end = {'\r', '\n', '\r', '\n'};
            for (int matched = 0; matched < end.length; ) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
                matched = b == end[matched] ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            boolean upgrade = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT)
                    .contains("upgrade: websocket");
            back.connect(upgrade ? channels : http);
            back.getOutputStream().write(head.toByteArray());
            threads.execute(() -> copy(in, back));
            copy(back.getInputStream(), client);
        } catch (IOException e) {
            // the client or the TV's server went away
        } finally {
            close(client);
            close(back);
        }
    }

    private void copy(InputStream from, Socket to) {
        try {
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[16384];
            for (int n; (n = from.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // closed
        } finally {
            close(to);
        }
    }

    private void close(Socket socket) {
        open.remove(socket);
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    void close() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (Socket socket : open) {
            close(socket);
        }
        threads.shutdownNow();
    }
}
