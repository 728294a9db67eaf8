/*
 * Opens the gamepad from the remote's "more" menu on the Living Room TV, then checks that each
 * input reaches the TV's Record. Button A and both joysticks are checked as "gamepad" entries by
 * prefix. Smart Hub is checked as a "KEY_HOME" key entry that must arrive exactly once. The await
 * helper polls for a gamepad entry whose text starts with the given prefix.
 */
package com.samsung.multiscreen.msf20.activities;

import com.samsung.multiscreen.msf20.fragments.RemoteFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;

/**
 * The gamepad, from the remote's "more" menu on a 2016 TV: it connects its own channel, and its buttons and
 * both joysticks reach the TV.
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadActivityTest {

    /**
     * The 2016 TV's address is the key under which Record stores what that TV receives.
     */
    private static final String TV = RemoteFragmentTest.TV_2016;

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theGamepadsButtonsAndJoysticksReachTheTv() throws Exception {
        RemoteFragmentTest.openRemote("Living Room TV");
        Phone.tap("more");
        Phone.tap("Gamepad");
        Phone.await("the gamepad", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.front() instanceof GamepadActivity;
            }
        });
        Phone.settle();

        // A 100 ms press on button A must produce a gamepad_key entry for BTN_A.
        Phone.press("btnA", 100);
        await("SendGamepadKey gamepad_key BTN_A ");
        // The left stick is dragged 40 px to the right and the right stick 40 px up; each must
        // produce a move entry for its own stick.
        Phone.drag("joystickLeft", 40, 0);
        await("SendGamepadMove gamepad_left ");
        Phone.drag("joystickRight", 0, -40);
        await("SendGamepadMove gamepad_right ");
        // One tap on Smart Hub opens the hub: the TV gets one Smart Hub key, not a second that closes it again.
        Phone.press("btnSmartHub", 100);
        Phone.await("the Smart Hub key on the TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return smartHubKeys() > 0;
            }
        });
        // A further second of run time gives any second Smart Hub key time to be recorded before
        // the count must equal 1.
        Phone.run(1000);
        assertEquals("Smart Hub keys on the TV", 1, smartHubKeys());
    }

    /**
     * Counts the TV's "key" entries whose text starts with "KEY_HOME ", which is how the Smart Hub
     * button is recorded.
     */
    private static int smartHubKeys() {
        int keys = 0;
        for (Record.Entry entry : Record.of(TV)) {
            if (entry.kind.equals("key") && entry.what.startsWith("KEY_HOME ")) {
                keys++;
            }
        }
        return keys;
    }

    /**
     * Polls until the TV has a "gamepad" entry starting with the prefix; each prefix passed in
     * ends with a space.
     */
    private static void await(final String what) {
        Phone.await(what + "on the TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(TV)) {
                    if (entry.kind.equals("gamepad") && entry.what.startsWith(what)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
