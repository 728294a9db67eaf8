package com.samsung.multiscreen.msf20.activities;

import android.widget.ListView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;
import com.samsung.multiscreen.msf20.multiscreen.connection.ConnectionListener;
import com.samsung.multiscreen.msf20.multiscreen.connection.IConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;
import standin.tv.TvSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start: the splash hands on to the home screen, discovery finds the stand-in TVs and the device list
 * shows them; picking the 2016 TV shows the progress and connects it: the list closes, the TV's apps come up,
 * and its remote reaches it. Powered off from the remote, the TV leaves, and the device list is back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String TV_2016 = "127.0.0.2";

    @Before
    public void setUp() throws Exception {
        TvSession.start();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theDeviceListShowsTheStandInTvsAndPickingThe2016TvConnectsItAndItsRemoteReachesTheTv() {
        Phone.launch();
        final MainActivity main = (MainActivity) Phone.settle();
        // Sorted sets make the comparison ignore the order in which devices are listed or found.
        final Set<String> names = new TreeSet<>();
        final Set<String> ips = new TreeSet<>();
        for (TvSettings.Tv tv : StandInTvs.running()) {
            names.add(tv.name);
            ips.add(tv.ip);
        }
        Phone.await("the stand-in TVs in the device list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names.equals(listedNames(main));
            }
        });
        Set<String> found = new TreeSet<>();
        // Each found device's IP comes from its DMR service info, so every running TV's IP must be
        // matched by that provider.
        for (Device device : DeviceManager.getInstance().getFoundDevices()) {
            found.add(device.getDeviceInfo(DMRProvider.class).getDeviceService().getIPAddress());
        }
        assertEquals(ips, found);

        // A copy-on-write list lets the listener add events from another thread while the await
        // callable reads it.
        final List<IConnectionManager.ConnectionEvent> events = new CopyOnWriteArrayList<>();
        DMRProvider.getInstance().registerConnectionControllerListener(new ConnectionListener() {
            @Override
            public void onConnectionEvent(Device device, IConnectionManager.ConnectionEvent event) {
                events.add(event);
            }
        });
        Phone.tap("Living Room TV");
        // The progress dialog must show right after the tap, before the connection completes.
        assertTrue(main.isProgressDiaglogShown());
        Phone.await("the 2016 TV connected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(IConnectionManager.ConnectionEvent.ON_DEVICE_CONNECTED)
                        && DeviceManager.getInstance().isConnected();
            }
        });
        Device connected = DeviceManager.getInstance().getConnectedDevice();
        // The DMR service object is the TV's TVINFO, whose m_szIP must be the 2016 TV's address.
        TVINFO tv = (TVINFO) connected.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
        assertEquals(TV_2016, tv.m_szIP);
        assertEquals("2016", connected.getModelYear());

        Phone.settle();
        // listedNames gives an empty set once the device list's fragment, view or list is gone or
        // hidden, so this checks that the list closed.
        assertTrue(listedNames(main).isEmpty());
        assertFalse(main.isProgressDiaglogShown());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("content") instanceof EdenContentWrapperFragment);
        // OK closes the tip shown on the home screen, so the remote's button can be tapped.
        Phone.tap("OK");
        Phone.tap("fab_remote");
        Phone.settle();
        Phone.tap("rc_mute");
        Phone.await("the mute key on the TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(TV_2016)) {
                    if ("key".equals(entry.kind) && "KEY_MUTE Click".equals(entry.what)) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertTrue(main.findViewById(R.id.remote_fragment).isShown());

        // Power asks for confirmation; after OK the TV is stopped, so StandInTvs.find returns
        // null, and the app must drop the connection and show deviceSelectFragment again.
        Phone.tap("rc_power_button_1");
        Phone.tap("OK");
        Phone.await("the TV off and the device list back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInTvs.find(TV_2016) == null && !DeviceManager.getInstance().isConnected()
                        && main.deviceSelectFragment != null && main.deviceSelectFragment.isVisible();
            }
        });
        // The TV's Record is still readable after it stopped, and must hold the power click.
        assertTrue(Record.of(TV_2016).toString().contains("KEY_POWER Click"));
    }

    /**
     * Collects the names in the device list's ListView. It returns an empty set if the fragment or
     * its view is missing, and reads nothing while the list is not shown.
     */
    private static Set<String> listedNames(MainActivity main) {
        Set<String> names = new TreeSet<>();
        if (main.deviceSelectFragment != null && main.deviceSelectFragment.getView() != null) {
            ListView list = (ListView) main.deviceSelectFragment.getView().findViewById(R.id.lv_device_select);
            for (int i = 0; list.isShown() && i < list.getCount(); i++) {
                names.add(((Device) list.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }
}
