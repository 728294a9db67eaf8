package com.samsung.multiscreen.msf20.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Host;
import standin.tv.Record;
import standin.tv.StandInTvs;
import standin.tv.TvSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as the splash hands on to it: discovery finds the stand-in TVs and the device list
 * shows them; picking the 2016 TV connects it, and its remote reaches it.
 * <p>
 * The app keeps its managers in statics for the life of its process, which the other tests' apps
 * would have set up. Robolectric keys its sandboxes (class loaders, so static state) on the
 * instrumentation configuration: the test names a package no class has, which gives it a sandbox,
 * like a process, of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String TV_2016 = "127.0.0.2";

    @Before
    public void setUp() throws Exception {
        Host.connectWifi();
        StandInTvs.start();
        Record.clear();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theDeviceListShowsTheStandInTvsAndPickingThe2016TvConnectsItAndItsRemoteReachesTheTv()
            throws Exception {
        final MainActivity main = startMainActivity();
        final Set<String> names = new TreeSet<>();
        for (TvSettings.Tv tv : TvSettings.load()) {
            names.add(tv.name);
        }
        final List<IConnectionManager.ConnectionEvent> events = new CopyOnWriteArrayList<>();
        DMRProvider.getInstance().registerConnectionControllerListener(new ConnectionListener() {
            @Override
            public void onConnectionEvent(Device device, IConnectionManager.ConnectionEvent event) {
                events.add(event);
            }
        });

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names.equals(listedNames(main));
            }

            @Override
            public String toString() {
                return "listed " + listedNames(main) + ", found " + DeviceManager.getInstance().getFoundDevices()
                        + ", list shown " + (main.deviceSelectFragment != null && main.deviceSelectFragment.getView() != null
                        && main.deviceSelectFragment.getView().findViewById(R.id.lv_device_select).getVisibility() == View.VISIBLE);
            }
        });
        Set<String> found = new TreeSet<>();
        for (Device device : DeviceManager.getInstance().getFoundDevices()) {
            found.add(device.getDeviceInfo(DMRProvider.class).getDeviceService().getIPAddress());
        }
        assertEquals(new TreeSet<>(List.of("127.0.0.2", "127.0.0.3", "127.0.0.4")), found);

        ListView list = (ListView) main.deviceSelectFragment.getView().findViewById(R.id.lv_device_select);
        for (int i = 0; i < list.getCount(); i++) {
            if ("Living Room TV".equals(((Device) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(IConnectionManager.ConnectionEvent.ON_DEVICE_CONNECTED)
                        && DeviceManager.getInstance().isConnected();
            }
        });
        Device connected = DeviceManager.getInstance().getConnectedDevice();
        TVINFO tv = (TVINFO) connected.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
        assertEquals(TV_2016, tv.m_szIP);
        assertEquals("2016", connected.getModelYear());

        main.showRemote(false);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rc_mute).performClick();

        await(new Callable<Boolean>() {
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
    }

    /** MainActivity as the splash starts it, with the phone on the stand-in TVs' Wi-Fi. */
    private static MainActivity startMainActivity() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(),
                MainActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Set<String> listedNames(MainActivity main) {
        Set<String> names = new TreeSet<>();
        if (main.deviceSelectFragment != null && main.deviceSelectFragment.getView() != null) {
            ListView list = (ListView) main.deviceSelectFragment.getView().findViewById(R.id.lv_device_select);
            if (list.getVisibility() == View.VISIBLE) {
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 1280);
                for (int i = 0; i < list.getChildCount(); i++) {
                    names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_device_name)).getText().toString());
                }
            }
        }
        return names;
    }

    /** Runs the main thread, its clock in step with the real one, until the condition holds (at most 20 s). */
    private static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out: " + condition, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
