package com.samsung.smartview;

import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.DiscoveryType;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** TV discovery: the remote-control core's reports reach the app's discovery listener through TVRemoconEventListener. */
@RunWith(RobolectricTestRunner.class)
public class TvDiscoveryTest {

    private final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
    private List<TvSettings.Tv> tvs;

    @Before
    public void setUp() throws Exception {
        Host.connectWifi();
        StandInTvs.start();
        tvs = TvSettings.load();
        // As AppCoreManager.initializeAppCore joins them.
        TvRemoconApi.Create("Phone", RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "AREA_US",
                DiscoveryType.DISCOVERY_DMR);
        TvRemoconApi.getinstance().setcallbackHdr(new TVRemoconEventListener(new IDeviceDiscoveryCallbacks() {
            @Override
            public void onDeviceDiscoveryReceiver(DeviceDiscoveryEvents event, TVINFO device) {
                received.add(new Object[] {event, device});
            }
        }));
    }

    @After
    public void tearDown() {
        TvRemoconApi.Destroy();
        StandInTvs.stopAll();
    }

    @Test
    public void eachStandInTvArrivesWithItsSettings() throws Exception {
        Map<String, TVINFO> found = awaitAdded(tvs.size());
        for (TvSettings.Tv tv : tvs) {
            TVINFO device = found.get(tv.ip);
            assertNotNull(tv.name, device);
            assertEquals(tv.name, device.m_szName);
            assertEquals(tv.model, device.m_szModelName);
            assertEquals(CompanionUtils.DEVICE_MODEL_YEAR.valueOf(tv.modelYear).ordinal(), device.m_nModelYear);
            assertEquals(tv.mac, device.m_szMAC);
            assertEquals(tv.p2pMac, device.m_P2PMAC);
            assertEquals(tv.deviceType, device.m_nDeviceType);
        }
    }

    @Test
    public void refreshReportsTheTvsAgainAndAStoppedTvIsReportedGone() throws Exception {
        awaitAdded(tvs.size());
        TvRemoconApi.RefreshDiscovery();
        assertEquals(tvs.size(), awaitAdded(tvs.size()).size());

        String gone = tvs.get(0).ip;
        StandInTvs.stop(gone);
        Object[] report = received.poll(5, TimeUnit.SECONDS);
        assertNotNull("no report of the stopped TV", report);
        assertEquals(DeviceDiscoveryEvents.APPCORE_MSG_UPNP_DEVICE_DELETED, report[0]);
        assertEquals(gone, ((TVINFO) report[1]).m_szIP);
        assertNull(received.poll(500, TimeUnit.MILLISECONDS));
    }

    private Map<String, TVINFO> awaitAdded(int count) throws InterruptedException {
        Map<String, TVINFO> found = new HashMap<>();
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
