/*
 * Connects a 2013 TV through the app, sends mute three times and text from the TV's keyboard, and
 * checks the exact sequence the TV records. The second and third taps are timed against the app
 * core's command-sending thread, reached by reflection, to hit one window. In that window the
 * thread has found its queue empty but is held blocked on _sleepObject before it can begin to
 * wait. received keeps every entry of that TV except HTTP requests.
 */
package com.samsung.smartview.remotecontrol;

import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.activities.TextInputActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.smartview.AppCoreManager;
import com.samsung.smartview.SmartViewShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;

/**
 * A TV from before 2014: picking it connects through the TV-remote library, the remote's keys reach it, and
 * its keyboard coming up opens the text input, whose text reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCoreRemoteControlTest {

    private static final String TV_2013 = "127.0.0.141";

    @Before
    public void setUp() throws Exception {
        TvSession.start();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void picking2013TvConnectsItsRemoteAndItsKeyboardOpensTextInput() {
        Phone.launch();
        Phone.settle();
        Phone.await("the 2013 TV in the device list", () -> Phone.find("Kitchen TV") != null);
        Phone.tap("Kitchen TV");
        Phone.await("the 2013 TV connected", () -> DeviceManager.getInstance().isConnected());
        Phone.settle();
        Phone.tap("fab_remote");
        Phone.settle();
        Phone.tap("rc_mute");
        Phone.await("the mute key on the TV", () -> received().contains("key REMOCON_MUTE Click"));
        // A key pressed while the sending thread, done pacing the last one, has found the queue empty and not
        // yet begun to wait (held there by its lock) still reaches the TV.
        AppCoreManager manager = SmartViewShare.getInstance().getAppcoreManager();
        // Both fields are read by name through reflection, so renaming either in AppCoreManager
        // breaks this test.
        Object sleepObject = ReflectionHelpers.getField(manager, "_sleepObject");
        Thread sender = ReflectionHelpers.getField(manager, "_commandSendingThread");
        Phone.tap("rc_mute");
        long deadline = System.currentTimeMillis() + 10000;
        // TIMED_WAITING is taken as the sender pacing the key just sent; the shared ten-second
        // deadline bounds both spins so the test cannot hang on them.
        while (sender.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        // While this thread holds the lock, the sender shows as BLOCKED once it reaches it; the
        // third tap is made only then, before the sender can begin to wait.
        synchronized (sleepObject) {
            while (sender.getState() != Thread.State.BLOCKED && System.currentTimeMillis() < deadline) {
                Thread.yield();
            }
            Phone.tap("rc_mute");
        }
        // Exactly three, so a key lost in that window, or one sent twice, fails the wait.
        Phone.await("the third mute key on the TV",
                () -> Collections.frequency(received(), "key REMOCON_MUTE Click") == 3);

        StandInTvs.userDoes("keyboard");
        Phone.await("the text input", () -> Phone.front() instanceof TextInputActivity);
        Phone.type("hello");
        Phone.await("the text on the TV", () -> received().contains("textEnd "));
        // The connect entry comes first and names the phone as DefaultBluetoothDeviceName; the
        // typed text arrives as one text entry followed by an empty textEnd.
        assertEquals(Arrays.asList("connect remote DefaultBluetoothDeviceName", "key REMOCON_MUTE Click",
                "key REMOCON_MUTE Click", "key REMOCON_MUTE Click", "keyboard shown", "text hello", "textEnd "),
                received());
    }

    private static List<String> received() {
        List<String> received = new ArrayList<>();
        for (Record.Entry entry : Record.of(TV_2013)) {
            if (!entry.kind.equals("http")) {
                received.add(entry.toString());
            }
        }
        return received;
    }
}
