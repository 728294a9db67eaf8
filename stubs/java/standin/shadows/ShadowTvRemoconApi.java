package standin.shadows;

import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconApi;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener.RCEventID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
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
 * RefreshDiscovery, and reports a TV gone when it stops. Connecting and sending keys and text are
 * not stood in yet: those natives return nothing.
 */
@Implements(value = TvRemoconApi.class, isInAndroidSdk = false)
public class ShadowTvRemoconApi extends ShadowActivity {

    /** How long a search waits for the TVs' answers before reporting them. */
    private static final long SEARCH_TIME_MS = 300;

    private static ExecutorService discoveryThread;
    private static final Map<String, TVINFO> found = new LinkedHashMap<>();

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

    @Resetter
    public static synchronized void reset() {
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
