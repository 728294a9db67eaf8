package standin.tv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in TV (a device these machines lack): the remote port (55000) of a TV from before 2014,
 * which the phone's native TV-remote library (stood in by standin.shadows.ShadowTvRemoconApi) talks to.
 * It speaks a small line protocol of its own with that stand-in, one line each way per message:
 * "CONNECT &lt;phone name&gt;" is answered "ALLOW" or "DENY" (as the TV's newClients say), then
 * "KEY &lt;key code&gt; &lt;0 click | 2 press | 3 release&gt;", "TEXT &lt;Base64 text&gt;" and "TEXTEND" come
 * from the phone, and "KEYBOARD &lt;Base64 text&gt;" (the TV's keyboard is up) and "REMOCON" (it is gone)
 * from the TV. It records "connect", "key", "text", "textEnd" and "keyboard".
 */
public final class RemoconTv implements StandInTvs.Part {

    static final int PORT = 55000;

    private static final Map<String, ServerSocket> SERVERS = new ConcurrentHashMap<>();
    private static final Map<String, Set<Socket>> PHONES = new ConcurrentHashMap<>();

    @Override
    public void start(TvSettings.Tv tv) throws IOException {
        if (tv.modelYear.compareTo("DEVICE_2014") >= 0) {
            return;
        }
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(tv.ip, PORT));
        SERVERS.put(tv.ip, server);
        PHONES.put(tv.ip, ConcurrentHashMap.newKeySet());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket phone = server.accept();
                    Thread serve = new Thread(() -> serve(tv, phone), "stand-in TV remote " + tv.ip);
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stand-in TV remote port " + tv.ip);
        accept.setDaemon(true);
        accept.start();
    }

    @Override
    public void stop(TvSettings.Tv tv) {
        ServerSocket server = SERVERS.remove(tv.ip);
        Set<Socket> phones = PHONES.remove(tv.ip);
        if (server == null) {
            return;
        }
        close(server);
        for (Socket phone : phones) {
            close(phone);
        }
    }

    /** "keyboard": a text field on the TV takes the input, and the TV's keyboard comes up. */
    @Override
    public void userDoes(TvSettings.Tv tv, String what) {
        Set<Socket> phones = PHONES.get(tv.ip);
        if ("keyboard".equals(what) && phones != null) {
            Record.add(tv.ip, "keyboard", "shown");
            for (Socket phone : phones) {
                send(phone, "KEYBOARD ");
            }
        }
    }

    private static void serve(TvSettings.Tv tv, Socket phone) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(phone.getInputStream(),
                StandardCharsets.UTF_8))) {
            String line = in.readLine();
            if (line == null || !line.startsWith("CONNECT ")) {
                return;
            }
            Record.add(tv.ip, "connect", "remote " + line.substring("CONNECT ".length()));
            if (!"allow".equals(tv.newClients)) {
                send(phone, "DENY");
                return;
            }
            PHONES.get(tv.ip).add(phone);
            send(phone, "ALLOW");
            while ((line = in.readLine()) != null) {
                String[] words = line.split(" ", 3);
                switch (words[0]) {
                    case "KEY":
                        Record.add(tv.ip, "key", words[1] + " " + ("2".equals(words[2]) ? "Press"
                                : "3".equals(words[2]) ? "Release" : "Click"));
                        break;
                    case "TEXT":
                        Record.add(tv.ip, "text", new String(Base64.getDecoder().decode(words.length > 1 ? words[1] : ""),
                                StandardCharsets.UTF_8));
                        break;
                    case "TEXTEND":
                        // the input is done: the TV's keyboard goes
                        Record.add(tv.ip, "textEnd", "");
                        send(phone, "REMOCON");
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException | RuntimeException e) {
            // the phone or the TV went away
        } finally {
            Set<Socket> phones = PHONES.get(tv.ip);
            if (phones != null) {
                phones.remove(phone);
            }
            close(phone);
        }
    }

    private static void send(Socket phone, String line) {
        try {
            OutputStream out = phone.getOutputStream();
            synchronized (phone) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            close(phone);
        }
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
