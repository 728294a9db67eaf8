package com.samsung.multiscreen.msf20.fragments;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.tv.StandInTvs;

/**
 * The remote of a 2017 TV, with the colour key in place of the extra key: the colour key reaches the TV over
 * its secure channel.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteFragmentOn2017TvTest {

    private static final String TV_2017 = "127.0.0.3";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theColourKeyOfA2017TvsRemoteReachesTheTv() throws Exception {
        RemoteFragmentTest.openRemote("Bedroom TV");

        Phone.tap("rc_color");
        RemoteFragmentTest.awaitKey(TV_2017, "KEY_COLOR Click");
    }
}
