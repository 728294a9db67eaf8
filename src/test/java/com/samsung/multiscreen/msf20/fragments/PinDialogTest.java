/*
 * Pairs with the 2015 TV, "Family TV", and follows the PIN messages it receives through
 * received(TV_2015, "pin"). Each pairing attempt adds two messages, one showing the PIN and one
 * hiding it. The first attempt ends with the dialog's back button, and the second ends when the
 * main looper is moved forward a minute. The last check compares the full ordered list of both
 * attempts.
 */
package com.samsung.multiscreen.msf20.fragments;

import com.samsung.multiscreen.msf20.TvSession;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import standin.Phone;
import standin.tv.StandInTvs;

import static com.samsung.smartview.connection.ConnectionControllerPinPairingTest.TV_2015;
import static com.samsung.smartview.connection.ConnectionControllerPinPairingTest.received;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leaving the PIN entry: going back cancels the pairing and the TV hides its PIN; a PIN entry left alone for a
 * minute does the same by itself and says it timed out.
 */
@RunWith(RobolectricTestRunner.class)
public class PinDialogTest {

    @Before
    public void setUp() throws Exception {
        TvSession.start();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void backOrAMinuteWithoutAPinCancelsThePairingAndHidesThePin() {
        Phone.launch();
        Phone.settle();
        Phone.await("the 2015 TV in the device list", () -> Phone.find("Family TV") != null);
        Phone.tap("Family TV");
        Phone.await("the PIN entry", () -> Phone.find("pairing_pin_dialog_p1_input") != null);
        Phone.tap("pairing_pin_dialog_title_prev_btn");
        // Two messages mean the first attempt's show and hide have both arrived.
        Phone.await("the PIN hidden on the TV", () -> received(TV_2015, "pin").size() == 2);

        Phone.await("the device list", () -> Phone.find("Family TV") != null);
        Phone.tap("Family TV");
        Phone.await("the PIN entry", () -> Phone.find("pairing_pin_dialog_p1_input") != null);
        // a minute passes on the phone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // Four messages: two per attempt, across two attempts.
        Phone.await("the PIN hidden on the TV", () -> received(TV_2015, "pin").size() == 4);
        // The timeout also closes the PIN entry, so its input field is gone.
        assertEquals(null, Phone.find("pairing_pin_dialog_p1_input"));
        assertEquals("PIN entry timed out.", ShadowToast.getTextOfLatestToast());
        // The same PIN is shown in both attempts, and each show is followed by a hide.
        assertEquals(Arrays.asList("pin shown 4821", "pin hidden", "pin shown 4821", "pin hidden"),
                received(TV_2015, "pin"));
    }
}
