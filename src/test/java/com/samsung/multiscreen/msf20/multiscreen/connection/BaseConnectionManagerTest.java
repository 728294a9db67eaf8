/*
 * Drives the app against StandInTvs with Wi-Fi and Bluetooth on, and checks a TV that is reachable
 * only over Bluetooth. Before the tap nothing answers at its address, and the device found for it
 * carries a single capability keyed by a BTProvider. After the tap, the TV's record begins with a
 * wake entry and later includes a connect. The record is cleared in setUp, so the wake is the
 * first entry this test causes.
 */
package com.samsung.multiscreen.msf20.multiscreen.connection;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.Host;
import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A TV in standby, seen only over Bluetooth LE: the device list shows it, and picking it sends the wake packet,
 * then connects once the woken TV is on the network.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseConnectionManagerTest {

    private static final String STUDY_TV = "127.0.0.10";

    @Before
    public void setUp() throws Exception {
        Host.connectWifi();
        Host.switchBluetoothOn();
        StandInTvs.start();
        // Clearing here makes index 0 of the record the first thing this test sent, which the wake
        // assertions below rely on.
        Record.clear();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void pickingATvSeenOnlyOverBluetoothWakesItThenConnectsIt() {
        Phone.launch();
        Phone.settle();
        // Null from find shows the TV is not yet running on the network, so any later connect
        // needed the wake first.
        assertNull(StandInTvs.find(STUDY_TV));
        Phone.await("the TV in standby listed", () -> Phone.find("Study TV") != null);
        Device standby = null;
        for (Device device : DeviceManager.getInstance().getFoundDevices()) {
            if (device.getName().equals("Study TV")) {
                standby = device;
            }
        }
        // Exactly one capability, keyed by a BTProvider, shows the device was seen over Bluetooth
        // alone.
        assertEquals(1, standby.getCapabilities().size());
        assertEquals(BTProvider.class, standby.getCapabilities().keySet().iterator().next().getClass());

        Phone.tap("Study TV");
        Phone.await("the woken TV connected", () -> DeviceManager.getInstance().isConnected()
                && "Study TV".equals(DeviceManager.getInstance().getConnectedDevice().getName()));
        List<String> kinds = new ArrayList<>();
        for (Record.Entry entry : Record.of(STUDY_TV)) {
            kinds.add(entry.kind);
        }
        // The wake must come before every other entry the TV recorded, with its exact payload,
        // while the connect may come anywhere after it.
        assertEquals("wake", kinds.get(0));
        assertEquals("02:00:00:00:00:0A", Record.of(STUDY_TV).get(0).what);
        assertTrue(kinds.contains("connect"));
    }
}
