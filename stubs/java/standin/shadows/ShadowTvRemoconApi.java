package standin.shadows;

import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.REMOCONCODE;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconApi;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener.RCEventID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.tv.StandInTvs;
import standin.tv.TvSettings;

/**
 * Stand-in for the native TV-remote library ("RemoteApi") behind TvRemoconApi's native methods, which
 * these machines lack. Its discovery finds the stand-in TVs (standin.tv.StandInTvs) that are up: from
 * OldCreate until Destroy it reports each one, from its own discovery thread as the library does,
 * through TvRemoconApi.OnDeviceDiscoveryCallback with a TVINFO of the TV's settings, again on
 * RefreshDiscovery, and reports a TV gone when it stops. Connecting to a TV from before 2014
 * (OldConnectDevice) opens the stand-in TV's remote port (standin.tv.RemoconTv) and reports the result
 * through OnCommandResultCallback; keys, text and the end of input then go to that TV, and the TV's
 * keyboard coming up or going, or the TV going, come back the same way.
 */
@Implements(value = TvRemoconApi.class, isInAndroidSdk = false)
public class ShadowTvRemoconApi extends ShadowActivity {

    /** How long a search waits for the TVs' answers before reporting them. */
    private static final long SEARCH_TIME_MS = 300;

    private static ExecutorService discoveryThread;
    private static final Map<String, TVINFO> found = new LinkedHashMap<>();
    private static String phoneName;
    /** The connection to the TV's remote port, while connected. */
    private static Socket remote;

    private static final StandInTvs.Listener TV_LISTENER = new StandInTvs.Listener() {
        @Override
        public void onTvStarted(final TvSettings.Tv tv) {
            post(new Runnable() {
                @Override
                public void run() {
                    report(RCEventID.MSG_UPNP_DEVICE_ADDED, tv);
                }
            });
        }

        @Override
        public void onTvStopped(final TvSettings.Tv tv) {
            post(new Runnable() {
                @Override
                public void run() {
                    report(RCEventID.MSG_UPNP_DEVICE_DELETED, tv);
                }
            });
        }
    };

    @Implementation
    protected static synchronized int OldCreate(String szPhoneName, String szDataSavePath, String szAreaInfo,
            int nDeviceType) {
        phoneName = szPhoneName;
        if (discoveryThread == null) {
            discoveryThread = Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "RemoteApi discovery");
                thread.setDaemon(true);
                return thread;
            });
            StandInTvs.addListener(TV_LISTENER);
            search();
        }
        return 0;
    }

    @Implementation
    protected static synchronized int RefreshDiscovery() {
        search();
        return 0;
    }

    @Implementation
    protected static synchronized TVINFO[] GetServerInfoArray() {
        return found.values().toArray(new TVINFO[0]);
    }

    @Implementation
    protected static int Destroy() {
        reset();
        return 0;
    }

    /** Connects, from a thread of its own as the library does, and reports the result. */
    @Implementation
    protected static synchronized int OldConnectDevice(String szTargetDeviceName, String szTargetDeviceModelName,
            final String szIpAddress, String szMadAddress, final int nPort) {
        OldCloseConnection();
        final Socket socket = new Socket();
        remote = socket;
        Thread connect = new Thread(new Runnable() {
            @Override
            public void run() {
                talk(socket, szIpAddress, nPort);
            }
        }, "RemoteApi connection");
        connect.setDaemon(true);
        connect.start();
        return 0;
    }

    @Implementation
    protected static synchronized boolean OldIsConnect() {
        return remote != null && remote.isConnected() && !remote.isClosed();
    }

    @Implementation
    protected static synchronized int OldCloseConnection() {
        if (remote != null) {
            close(remote);
            remote = null;
        }
        return 0;
    }

    /** The TV it is connected to. */
    @Implementation
    protected static synchronized TVINFO OldGetServerInfo() {
        return remote == null ? null : found.get(remote.getInetAddress() == null ? null
                : remote.getInetAddress().getHostAddress());
    }

    @Implementation
    protected static int OldSendRemocon(REMOCONCODE RemoconCode, int nType, boolean bBroadcast) {
        return send("KEY " + RemoconCode.name() + " " + nType);
    }

    @Implementation
    protected static int OldSendData(String pValue) {
        return send("TEXT " + Base64.getEncoder().encodeToString(pValue.getBytes(StandardCharsets.UTF_8)));
    }

    @Implementation
    protected static int OldSendKeyInputEnd() {
        return send("TEXTEND");
    }

    @Resetter
    public static synchronized void reset() {
        OldCloseConnection();
        StandInTvs.removeListener(TV_LISTENER);
        if (discoveryThread != null) {
            discoveryThread.shutdownNow();
            discoveryThread = null;
        }
        found.clear();
    }

    /** A search: after the search time, every stand-in TV that is up is reported. */
    private static void search() {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(SEARCH_TIME_MS);
                } catch (InterruptedException e) {
                    return;
                }
                for (TvSettings.Tv tv : new ArrayList<>(StandInTvs.running())) {
                    report(RCEventID.MSG_UPNP_DEVICE_ADDED, tv);
                }
            }
        });
    }

    private static synchronized void post(Runnable runnable) {
        if (discoveryThread != null) {
            discoveryThread.execute(runnable);
        }
    }

    private static void report(RCEventID event, TvSettings.Tv tv) {
        TVINFO tvinfo = tvInfo(tv);
        synchronized (ShadowTvRemoconApi.class) {
            if (event == RCEventID.MSG_UPNP_DEVICE_DELETED) {
                found.remove(tv.ip);
            } else {
                found.put(tv.ip, tvinfo);
            }
        }
        TvRemoconApi.OnDeviceDiscoveryCallback(event.ordinal(), tvinfo);
    }

    /** Connects to the TV's remote port, and then hands on what the TV says until the connection ends. */
    private static void talk(Socket socket, String ip, int port) {
        RCEventID ended = RCEventID.MSG_TV_CONNECT_FAIL;
        try {
            socket.connect(new InetSocketAddress(ip, port), 5000);
            socket.getOutputStream().write(("CONNECT " + phoneName + "\n").getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if ("DENY".equals(line)) {
                ended = RCEventID.MSG_AUTH_DENY;
            } else if ("ALLOW".equals(line)) {
                result(RCEventID.MSG_TV_CONNECT_SUCCESS, "");
                ended = RCEventID.MSG_TV_DISCONNECT;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("KEYBOARD")) {
                        result(RCEventID.MSG_TV_STATUS_KEYBOARD, new String(Base64.getDecoder().decode(
                                line.substring("KEYBOARD".length()).trim()), StandardCharsets.UTF_8));
                    } else if (line.equals("REMOCON")) {
                        result(RCEventID.MSG_TV_STATUS_REMOCON, "");
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // the TV can't be reached, or went away
        }
        synchronized (ShadowTvRemoconApi.class) {
            if (remote != socket) {
                // closed by the phone: nothing to report
                return;
            }
            remote = null;
        }
        close(socket);
        result(ended, "");
    }

    private static void result(RCEventID event, String text) {
        TvRemoconApi.OnCommandResultCallback(event.ordinal(), 0, 0, text, text.getBytes(StandardCharsets.UTF_8));
    }

    private static int send(String line) {
        Socket socket;
        synchronized (ShadowTvRemoconApi.class) {
            socket = remote;
        }
        if (socket == null) {
            return -1;
        }
        try {
            synchronized (socket) {
                socket.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static TVINFO tvInfo(TvSettings.Tv tv) {
        TVINFO tvinfo = new TVINFO();
        tvinfo.m_szName = tv.name;
        tvinfo.m_szModelName = tv.model;
        tvinfo.m_nModelYear = CompanionUtils.DEVICE_MODEL_YEAR.valueOf(tv.modelYear).ordinal();
        tvinfo.m_szIP = tv.ip;
        tvinfo.m_szMAC = tv.mac;
        tvinfo.m_P2PMAC = tv.p2pMac;
        tvinfo.m_nDeviceType = tv.deviceType;
        return tvinfo;
    }
}
