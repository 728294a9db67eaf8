/*
 * Takes a 2015 TV through pairing: the tap, the PIN dialog, the typed PIN, and a connection once
 * the TV records the remote's push registration. It then sends a key, answers the TV's keyboard
 * with typed text, and leaves and reopens the app. The last assertion checks the exact order of
 * the TV's pin, pairing, key, keyboard and text entries across both sessions. received is public
 * and static so SecurePairingControllerTest reads the same record.
 */
package com.samsung.smartview.connection;

import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.TextInputActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;

/**
 * A 2015 TV: picking it shows its PIN, the PIN typed pairs the phone with it and connects, the remote's keys,
 * text and the TV's keyboard go over its socket.io channel, and after the app was left the next connect pairs
 * again by itself with the stored PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionControllerPinPairingTest {

    /**
     * The address at which StandInTvs serves the 2015 TV; SecurePairingControllerTest imports it.
     */
    public static final String TV_2015 = "127.0.0.140";

    @Before
    public void setUp() throws Exception {
        TvSession.start();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void thePinShownPairsAndConnectsTheRemoteOverSocketIoAndTheNextConnectPairsByItself() {
        Phone.launch();
        Phone.settle();
        Phone.await("the 2015 TV in the device list", () -> Phone.find("Family TV") != null);
        Phone.tap("Family TV");
        Phone.await("the PIN entry", () -> Phone.find("pairing_pin_dialog_p1_input") != null);
        // The PIN typed is the one the TV records as shown, 4821, so pairing succeeds on the first
        // try.
        Phone.type("4821");
        Phone.await("the 2015 TV connected", () -> DeviceManager.getInstance().isConnected()
                && received(TV_2015).contains("emp registerPush RemoteControl"));
        Phone.settle();
        Phone.tap("fab_remote");
        Phone.settle();
        Phone.tap("rc_mute");
        Phone.await("the mute key on the TV", () -> received(TV_2015).contains("key KEY_MUTE Click"));

        StandInTvs.userDoes("keyboard");
        Phone.await("the text input", () -> Phone.front() instanceof TextInputActivity);
        Phone.type("hello");
        Phone.await("the text on the TV, its keyboard gone", () -> Phone.front() instanceof MainActivity);

        Phone.home();
        // Going home must make the TV record the app's disconnect before the app reopens, so the
        // reconnect begins session 2.
        Phone.await("the app gone from the TV", () -> received(TV_2015).contains("emp disconnected"));
        Phone.reopen();
        // No PIN is shown or typed this time; the list below expects the second pairing to run
        // only steps 1 and 2.
        Phone.await("the TV paired again", () -> received(TV_2015).contains("pairing paired, session 2"));
        Phone.settle();
        Phone.tap("rc_mute");
        // lastIndexOf exceeds indexOf only once a second mute entry exists, since while there is
        // one both find the same entry.
        Phone.await("the mute key on the TV again",
                () -> received(TV_2015).lastIndexOf("key KEY_MUTE Click") > received(TV_2015).indexOf("key KEY_MUTE Click"));
        assertEquals(Arrays.asList("pin shown 4821", "pairing step 0", "pairing step 1", "pairing step 2",
                "pairing paired, session 1", "pin hidden", "key KEY_MUTE Click", "keyboard shown", "text hello",
                "textEnd ", "pairing step 1", "pairing step 2", "pairing paired, session 2", "key KEY_MUTE Click"),
                received(TV_2015, "pin", "pairing", "key", "keyboard", "text", "textEnd"));
    }

    /** What the TV at this address received, of these kinds (all but its HTTP requests if none given). */
    public static List<String> received(String ip, String... kinds) {
        List<String> received = new ArrayList<>();
        for (Record.Entry entry : Record.of(ip)) {
            // With kinds given, only entries of those kinds are kept, in record order; for example
            // "pin" keeps "pin shown 4821" and "pin hidden" and drops "key KEY_MUTE Click".
            if (kinds.length == 0 ? !entry.kind.equals("http") : Arrays.asList(kinds).contains(entry.kind)) {
                received.add(entry.toString());
            }
        }
        return received;
    }
}
