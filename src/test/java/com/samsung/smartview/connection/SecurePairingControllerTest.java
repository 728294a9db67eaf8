/*
 * Types the same wrong PIN five times into a 2015 TV's PIN dialog and follows the invalid-PIN
 * message. Each of the first four counts appears in that message; the fifth try replaces it with
 * the lock text and disables the input. After the error is closed, the TV's record must show five
 * wrong-PIN attempts, five showings of its PIN and no pairing success. It uses the TV and the
 * received helper from ConnectionControllerPinPairingTest.
 */
package com.samsung.smartview.connection;

import android.widget.TextView;

import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.tv.StandInTvs;

import static com.samsung.smartview.connection.ConnectionControllerPinPairingTest.TV_2015;
import static com.samsung.smartview.connection.ConnectionControllerPinPairingTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Wrong PINs: each one says so with the tries so far, the TV shows its PIN again, and the fifth locks the PIN
 * entry, hides the PIN and leaves the TV unpaired; closing the entry then leaves it so.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurePairingControllerTest {

    @Before
    public void setUp() throws Exception {
        TvSession.start();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void wrongPinsCountUpToFiveThenLockThePinEntryAndHideThePin() {
        Phone.launch();
        Phone.settle();
        Phone.await("the 2015 TV in the device list", () -> Phone.find("Family TV") != null);
        Phone.tap("Family TV");
        Phone.await("the PIN entry", () -> Phone.find("pairing_pin_dialog_p1_input") != null);
        // tries runs from 1 to 4, so the rounds wait for "(1/5)" up to "(4/5)"; the fifth try
        // comes after the loop because its message differs.
        for (int tries = 1; tries < 5; tries++) {
            Phone.type("1234");
            final String counted = "(" + tries + "/5)";
            Phone.await("the wrong PIN told " + counted, () -> message().contains(counted));
        }
        assertEquals("Incorrect PIN (4/5).\nCheck the PIN shown on the TV and try again.", message());
        Phone.type("1234");
        Phone.await("the PIN entry locked", () -> message().startsWith("You entered an incorrect PIN too many times"));
        assertFalse(Phone.find("pairing_pin_dialog_p1_input").isEnabled());
        // The TV must end with its PIN hidden even though no pairing succeeded.
        Phone.await("the PIN hidden on the TV", () -> received(TV_2015, "pin").contains("pin hidden"));

        Phone.tap("btn_ok_error");
        Phone.settle();
        assertTrue(Phone.find("pairing_pin_dialog_p1_input") == null);
        assertFalse(DeviceManager.getInstance().isConnected());
        // Five of each: one wrong-PIN entry per try, and as many showings of 4821 in total.
        assertEquals(5, count(received(TV_2015, "pairing"), "pairing wrong PIN"));
        assertEquals(5, count(received(TV_2015, "pin"), "pin shown 4821"));
        assertFalse(received(TV_2015, "pairing").toString().contains("paired"));
    }

    private static String message() {
        TextView message = (TextView) Phone.find("pairing_pin_invalid_pins");
        // Returns an empty string while the message view is off screen, so the polls keep waiting
        // instead of failing.
        return message == null ? "" : message.getText().toString();
    }

    private static int count(java.util.List<String> list, String value) {
        int count = 0;
        for (String item : list) {
            if (item.equals(value)) {
                count++;
            }
        }
        return count;
    }
}
