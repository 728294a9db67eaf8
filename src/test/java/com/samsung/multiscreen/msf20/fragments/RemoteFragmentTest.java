package com.samsung.multiscreen.msf20.fragments;

import android.view.KeyEvent;

import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The remote on a connected 2016 TV: each of its keys, the "more" menu, the long-pressed return key and the
 * phone's volume keys reach the stand-in TV as their keys; the power key asks first, then turns the TV off.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFragmentTest {

    public static final String TV_2016 = "127.0.0.2";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void everyKeyReachesTheTvAsItsKeyAndThePowerKeyAsksBeforeTurningTheTvOff() throws Exception {
        openRemote("Living Room TV");
        // The remote asks the TV whether it takes the extra key.
        Phone.await("the extra key's check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(TV_2016)) {
                    if (entry.what.equals("GET /api/v2/applications/ExtraService")) {
                        return true;
                    }
                }
                return false;
            }
        });

        String[] clicked = {"rc_mute", "KEY_MUTE", "rc_return", "KEY_RETURN", "rc_smart_hub", "KEY_HOME",
                "rc_channel_list", "KEY_CH_LIST", "rc_smart_hub_extra", "KEY_EXTRA", "rc_rewind", "KEY_REWIND",
                "rc_play_back", "KEY_PLAY_BACK", "rc_forward", "KEY_FF"};
        for (int i = 0; i < clicked.length; i += 2) {
            Phone.tap(clicked[i]);
            awaitKey(TV_2016, clicked[i + 1] + " Click");
        }
        String[] held = {"rc_up", "KEY_UP", "rc_enter", "KEY_ENTER", "rc_down", "KEY_DOWN", "rc_left", "KEY_LEFT",
                "rc_right", "KEY_RIGHT", "rc_channel_up", "KEY_CHUP", "rc_channel_down", "KEY_CHDOWN",
                "rc_volume_plus", "KEY_VOLUP", "rc_volume_minus", "KEY_VOLDOWN"};
        for (int i = 0; i < held.length; i += 2) {
            Phone.press(held[i], 100);
            awaitKey(TV_2016, held[i + 1] + " Press");
            awaitKey(TV_2016, held[i + 1] + " Release");
        }
        Phone.press("rc_return", 1000);
        awaitKey(TV_2016, "KEY_EXIT Click");
        Phone.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        awaitKey(TV_2016, "KEY_VOLDOWN Release");
        String[] menu = {"Source", "KEY_SOURCE", "Channel list", "KEY_CH_LIST", "TV settings", "KEY_MENU"};
        for (int i = 0; i < menu.length; i += 2) {
            Phone.tap("more");
            Phone.tap(menu[i]);
            awaitKey(TV_2016, menu[i + 1] + " Click");
        }
        Phone.tap("rc_switch");
        String[] numbers = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "minus", "PLUS100", "pre_ch", "PRECH"};
        for (int i = 0; i < numbers.length; i++) {
            Phone.tap("rc_" + numbers[i]);
            awaitKey(TV_2016, "KEY_" + (i < 10 ? numbers[i] : numbers[++i]) + " Click");
        }

        Phone.tap("rc_power_button_1");
        Phone.tap("Cancel");
        Phone.settle();
        assertFalse(received(TV_2016, "KEY_POWER Click"));
        Phone.tap("rc_power_button_1");
        Phone.tap("OK");
        awaitKey(TV_2016, "KEY_POWER Click");
        assertFalse(DeviceManager.getInstance().isConnected());
    }

    /** Connects to the TV of this name from the device list and opens its remote, as the user does (the app launched first, if it isn't yet). */
    public static void openRemote(String name) throws Exception {
        TvSession.connect(name);
        Phone.tap("fab_remote");
        Phone.settle();
        assertTrue(Phone.find("rc_mute").isShown());
    }

    /** How many of the TV's records the test has gone past. */
    private static int seen;

    /** Waits until the TV has received this key ("KEY_MUTE Click", or a key ending so) after the last one awaited. */
    public static void awaitKey(final String ip, final String key) {
        Phone.await(key + " on the TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int at = indexOf(ip, key);
                seen = at < 0 ? seen : at + 1;
                return at >= 0;
            }
        });
    }

    public static boolean received(String ip, String key) {
        return indexOf(ip, key) >= 0;
    }

    private static int indexOf(String ip, String key) {
        java.util.List<Record.Entry> entries = Record.of(ip);
        for (int i = seen; i < entries.size(); i++) {
            if ("key".equals(entries.get(i).kind) && entries.get(i).what.endsWith(key)) {
                return i;
            }
        }
        return -1;
    }
}
