/*
 * Compares MainActivity's device list with the names of StandInTvs.running() through four changes:
 * a refresh, a TV stopping, Wi-Fi turning off, and Wi-Fi turning back on. setUp connects the
 * host's Wi-Fi before starting the TVs, and tearDown stops them all. The expected names are held
 * in one TreeSet, trimmed when a TV is stopped. Each Phone.await polls until that set equals what
 * listedNames reads from the list view of the fragment tagged "deviceSelectFragment".
 */
package com.samsung.multiscreen.msf20.fragments;

import android.provider.Settings;
import android.widget.ListView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

import standin.Host;
import standin.Phone;
import standin.tv.StandInTvs;
import standin.tv.TvSettings;

import static org.junit.Assert.assertTrue;

/**
 * The device list: refresh finds the TVs again, a TV that stops answering leaves it, and with the phone's Wi-Fi
 * off it says so and offers the Wi-Fi settings, until Wi-Fi is back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSelectFragmentTest {

    /**
     * An IP address, used as the key for both StandInTvs.find and StandInTvs.stop.
     */
    private static final String BEDROOM_TV = "127.0.0.3";

    @Before
    public void setUp() throws Exception {
        Host.connectWifi();
        StandInTvs.start();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void refreshFindsTheTvsAgainALostTvLeavesAndWithoutWifiTheListSaysSoAndOffersTheSettings() {
        Phone.launch();
        final MainActivity main = (MainActivity) Phone.settle();
        // A TreeSet makes the comparison ignore list order and collapses any duplicate names into
        // one.
        final Set<String> names = new TreeSet<>();
        for (TvSettings.Tv tv : StandInTvs.running()) {
            names.add(tv.name);
        }
        Phone.await("the TVs listed", () -> names.equals(listedNames(main)));

        Phone.tap("refresh_tv_list");
        // Checked straight after the tap, with no settle, so the refresh must empty the list at
        // once, before the TVs are found again.
        assertTrue(listedNames(main).isEmpty());
        Phone.await("the TVs listed again", () -> names.equals(listedNames(main)));

        // The name is dropped from the expected set before the TV stops, so the next wait compares
        // against the smaller set.
        names.remove(StandInTvs.find(BEDROOM_TV).name);
        StandInTvs.stop(BEDROOM_TV);
        Phone.await("the lost TV gone from the list", () -> names.equals(listedNames(main)));

        Host.switchWifiOff();
        // All three must hold together: the "Not connected" text, the no-device view, and an empty
        // list.
        Phone.await("the list saying the Wi-Fi is off", () -> Phone.find("Not connected") != null
                && Phone.find("tv_no_device") != null && listedNames(main).isEmpty());
        Phone.tap("Settings");
        Phone.await("the settings open", () -> Phone.systemScreens().contains(Settings.ACTION_SETTINGS));
        Phone.tap("wifi_button_view");
        Phone.await("the Wi-Fi settings open", () -> Phone.systemScreens().contains(Settings.ACTION_WIFI_SETTINGS));

        Host.switchWifiOn();
        // After Wi-Fi returns, the list must match again and the host's SSID must be on screen.
        Phone.await("the TVs listed with the Wi-Fi back", () -> names.equals(listedNames(main))
                && Phone.find(Host.SSID) != null);
    }

    /**
     * Returns an empty set when the fragment or its view is missing. Because the loop checks
     * isShown before each item, a hidden list also reads as empty, which the Wi-Fi-off check
     * relies on.
     */
    private static Set<String> listedNames(MainActivity main) {
        Set<String> names = new TreeSet<>();
        DeviceSelectFragment list = (DeviceSelectFragment) main.getFragmentManager()
                .findFragmentByTag("deviceSelectFragment");
        if (list != null && list.getView() != null) {
            ListView view = (ListView) list.getView().findViewById(R.id.lv_device_select);
            for (int i = 0; view.isShown() && i < view.getCount(); i++) {
                // Every item in the list is cast to Device, so any other item type would throw
                // here.
                names.add(((Device) view.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }
}
