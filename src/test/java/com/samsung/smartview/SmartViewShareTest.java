/*
 * Starts SmartViewShare directly with the application context and a listener that queues each
 * discovery event with its TVINFO, then checks what comes up and what arrives. awaitAdded drains
 * that queue until it holds one ADDED report per expected TV, keyed by IP. It fails on any other
 * event or after five seconds without a report. The TVs expected are those StandInTvs reports
 * running at setUp. tearDown deinitializes the share and stops the media control before stopping
 * the TVs.
 */
package com.samsung.smartview;

import android.os.Looper;

import com.pv.twonky.mediacontrol.MediaControl;
import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Host;
import standin.tv.StandInTvs;
import standin.tv.TvSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * SmartViewShare as the app starts it (DMRProvider.startSearch): the media library, the pairing service and the app
 * core come up, and the TVs that discovery finds reach the app's discovery listener.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartViewShareTest {

    /**
     * Filled from the discovery callback and read by the test thread; the blocking queue lets the
     * test wait with a timeout.
     */
    private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
    private final IDeviceDiscoveryCallbacks listener = new IDeviceDiscoveryCallbacks() {
        @Override
        public void onDeviceDiscoveryReceiver(DeviceDiscoveryEvents event, TVINFO device) {
            received.add(new Object[] {event, device});
        }
    };
    private final SmartViewShare share = SmartViewShare.getInstance();
    /**
     * A copy taken in setUp, so stopping a TV later in a test does not change the expected list.
     */
    private List<TvSettings.Tv> tvs;

    @Before
    public void setUp() throws Exception {
        StandInTvs.start();
        tvs = new ArrayList<>(StandInTvs.running());
    }

    @After
    public void tearDown() {
        share.deInitializeSmartViewShare();
        MediaControl.stop();
        StandInTvs.stopAll();
    }

    @Test
    public void initializeBringsUpTheMediaLibraryPairingAndAppCoreAndEachTvArrives() throws Exception {
        Host.connectWifi();
        assertTrue(share.initializeSmartViewShare(RuntimeEnvironment.getApplication(), "Samsung Mobile", listener,
                true));

        assertTrue(share.isInitialized());
        assertNotNull(share.getCompanionPairingService());
        assertNotNull(share.getAppcoreManager().getAppCoreEventProvider());
        // The local server comes up asynchronously; this waits up to 100 rounds of 50 ms, about
        // five seconds, and idles the main looper each round so posted work can run.
        for (int i = 0; i < 100 && !share.getTwonkyService().getIsServerStarted(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("the media library's local server started", share.getTwonkyService().getIsServerStarted());

        Map<String, TVINFO> found = awaitAdded(tvs.size());
        for (TvSettings.Tv tv : tvs) {
            TVINFO device = found.get(tv.ip);
            assertNotNull(tv.name, device);
            assertEquals(tv.name, device.m_szName);
            assertEquals(tv.model, device.m_szModelName);
            // The model year arrives as the ordinal of the matching DEVICE_MODEL_YEAR constant,
            // not as its name.
            assertEquals(CompanionUtils.DEVICE_MODEL_YEAR.valueOf(tv.modelYear).ordinal(), device.m_nModelYear);
            assertEquals(tv.mac, device.m_szMAC);
            assertEquals(tv.p2pMac, device.m_P2PMAC);
            assertEquals(tv.deviceType, device.m_nDeviceType);
        }
    }

    @Test
    public void refreshReportsTheTvsAgainAndAStoppedTvIsReportedGone() throws Exception {
        Host.connectWifi();
        share.initializeSmartViewShare(RuntimeEnvironment.getApplication(), "Samsung Mobile", listener, true);
        awaitAdded(tvs.size());
        // After a refresh, every TV must be reported added again within the same per-report
        // timeout.
        share.refreshDiscovery();
        assertEquals(tvs.size(), awaitAdded(tvs.size()).size());

        String gone = tvs.get(0).ip;
        StandInTvs.stop(gone);
        // The stop must bring a DELETED report for that IP within five seconds, and no further
        // report may follow within half a second.
        Object[] report = received.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report of the stopped TV", report);
        assertEquals(DeviceDiscoveryEvents.APPCORE_MSG_UPNP_DEVICE_DELETED, report[0]);
        assertEquals(gone, ((TVINFO) report[1]).m_szIP);
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void withoutWifiNothingComesUpAndALaterCallRunsTheWholeStart() throws Exception {
        // Without Wi-Fi the call returns false and leaves no app core manager, so the second call
        // below must run the whole start on its own.
        assertFalse(share.initializeSmartViewShare(RuntimeEnvironment.getApplication(), "Samsung Mobile", listener,
                true));
        assertFalse(share.isInitialized());
        assertNull(share.getAppcoreManager());

        Host.connectWifi();
        assertTrue(share.initializeSmartViewShare(RuntimeEnvironment.getApplication(), "Samsung Mobile", listener,
                true));
        assertEquals(tvs.size(), awaitAdded(tvs.size()).size());
    }

    private Map<String, TVINFO> awaitAdded(int count) throws InterruptedException {
        Map<String, TVINFO> found = new HashMap<>();
        // Loops until count distinct IPs are seen; a repeated ADDED for an IP already seen just
        // replaces its entry and does not count twice.
        while (found.size() < count) {
            Object[] report = received.poll(5, TimeUnit.SECONDS);
            assertNotNull("TVs found: " + found.keySet(), report);
            assertEquals(DeviceDiscoveryEvents.APPCORE_MSG_UPNP_DEVICE_ADDED, report[0]);
            TVINFO device = (TVINFO) report[1];
            found.put(device.m_szIP, device);
        }
        return found;
    }
}
