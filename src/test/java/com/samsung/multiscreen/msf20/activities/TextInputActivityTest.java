package com.samsung.multiscreen.msf20.activities;

import com.samsung.multiscreen.msf20.fragments.RemoteFragmentTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.RemoteChannel;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertTrue;

/**
 * Typing into the TV's keyboard from a connected 2016 TV: the TV's keyboard opens the text input screen, the
 * text reaches the TV as it is typed and Done ends it; the TV closing its keyboard closes the screen; a password goes
 * over the TV's HTTPS input path.
 */
@RunWith(RobolectricTestRunner.class)
public class TextInputActivityTest {

    private static final String TV = RemoteFragmentTest.TV_2016;

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theTvsKeyboardOpensTheTextInputWhoseTextReachesTheTvAndClosesWithIt() throws Exception {
        RemoteFragmentTest.openRemote("Living Room TV");

        RemoteChannel.showKeyboard(TV, false, 64);
        awaitTextInput(true);
        Phone.type("hello tv");
        await("text", "hello");
        await("text", "hello tv");
        await("textEnd", "");
        awaitTextInput(false);

        RemoteChannel.showKeyboard(TV, false, 64);
        awaitTextInput(true);
        RemoteChannel.hideKeyboard(TV);
        awaitTextInput(false);

        RemoteChannel.showKeyboard(TV, true, 64);
        awaitTextInput(true);
        Phone.type("s3cret");
        await("http", "POST /remoteControl/imeInput/czNjcmV0");
        await("text", "s3cret");
    }

    private static void awaitTextInput(final boolean open) {
        Phone.await("the text input " + (open ? "open" : "closed"), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.front() instanceof TextInputActivity == open;
            }
        });
        assertTrue(Phone.front() instanceof TextInputActivity == open);
    }

    private static void await(final String kind, final String what) {
        Phone.await(kind + " " + what + " on the TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(TV)) {
                    if (entry.kind.equals(kind) && entry.what.equals(what)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
