/*
 * Picks the track pad through the d-pad/track-pad settings fragment, which is added by hand around
 * the tap and then removed. It then opens the remote, checks the d-pad is gone, and checks that a
 * drag, a short press and an arrow key each reach the 2016 TV. The await helper polls that TV's
 * record for an entry of a given kind.
 */
package com.samsung.multiscreen.msf20.views;

import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.fragments.DPadTrackPadFragment;
import com.samsung.multiscreen.msf20.fragments.RemoteFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertNull;

/**
 * The track pad, chosen in the settings: on a 2016 TV a drag moves the TV's pointer and a tap clicks; its
 * arrow keys reach the TV as the d-pad's.
 */
@RunWith(RobolectricTestRunner.class)
public class TPadViewTest {

    private static final String TV_2016 = RemoteFragmentTest.TV_2016;

    @Before
    public void setUp() throws Exception {
        TvSession.start();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void onTheTrackPadADragMovesTheTvsPointerAndATapClicks() throws Exception {
        Phone.launch();
        Phone.settle();
        // The settings' d-pad or track pad choice.
        Phone.front().getFragmentManager().beginTransaction()
                .add(android.R.id.content, DPadTrackPadFragment.newInstance(), "dpad").commitNow();
        // The tap is made while the settings fragment is on screen, and the fragment is removed
        // again before the remote opens.
        Phone.tap("trackpad_selection_rl");
        Phone.front().getFragmentManager().beginTransaction()
                .remove(Phone.front().getFragmentManager().findFragmentByTag("dpad")).commitNow();
        RemoteFragmentTest.openRemote("Living Room TV");
        // No d-pad view in the remote shows the track-pad choice took effect.
        assertNull(Phone.find("remote_dpad"));

        // A drag of 60 across and -40 vertically on the pad must reach the TV as a move entry; the
        // 50 ms press that follows must reach it as a click.
        Phone.drag("remote_tpad", 60, -40);
        await("move");
        Phone.press("remote_tpad", 50);
        await("click");
        // The track pad's own up arrow is checked by its release, under the same key name the
        // d-pad uses, KEY_UP.
        Phone.press("rc_tpad_up", 100);
        RemoteFragmentTest.awaitKey(TV_2016, "KEY_UP Release");
    }

    /**
     * Returns once any entry of this kind is in the record and prints it; an earlier entry of the
     * same kind would satisfy it too, so each kind is awaited only once here.
     */
    private static void await(final String kind) {
        Phone.await(kind + " on the TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(TV_2016)) {
                    if (entry.kind.equals(kind)) {
                        System.out.println(entry);
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
