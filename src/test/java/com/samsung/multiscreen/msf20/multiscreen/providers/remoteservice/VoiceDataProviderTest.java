package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import com.samsung.multiscreen.msf20.activities.PermissionDenyActivity;
import com.samsung.multiscreen.msf20.fragments.RemoteFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

/**
 * The voice key on a connected 2016 TV: held, it records while the TV's voice app listens and sends the sound
 * to the TV; with the microphone turned off for the app, it opens the screen that asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceDataProviderTest {

    private static final String TV = RemoteFragmentTest.TV_2016;

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theHeldVoiceKeySendsTheRecordedSoundAndWithoutTheMicrophoneAsksForIt() throws Exception {
        RemoteFragmentTest.openRemote("Living Room TV");

        Phone.press("rc_voice", 1500);
        RemoteFragmentTest.awaitKey(TV, "KEY_BT_VOICE Press");
        Phone.await("the sound on the TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(TV)) {
                    if (entry.kind.equals("voice") && !entry.what.startsWith("0 ")) {
                        return true;
                    }
                }
                return false;
            }
        });
        RemoteFragmentTest.awaitKey(TV, "KEY_BT_VOICE Release");

        Phone.refuse("android.permission.RECORD_AUDIO");
        Phone.tap("rc_voice");
        Phone.await("the microphone request", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.front() instanceof PermissionDenyActivity;
            }
        });
    }
}
