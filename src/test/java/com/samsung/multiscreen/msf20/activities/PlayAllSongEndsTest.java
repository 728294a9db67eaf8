package com.samsung.multiscreen.msf20.activities;

import com.samsung.multiscreen.msf20.TvSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import standin.Host;
import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

/** Play all on the 2016 TV: a song that ends on its own is followed by the next. */
@RunWith(RobolectricTestRunner.class)
public class PlayAllSongEndsTest {

    private static final String TV = "127.0.0.2";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aSongThatEndsIsFollowedByTheNext() throws Exception {
        MediaFolder media = new MediaFolder();
        media.mp3("Music/alpha.mp3", 2, "Alpha", "Ann", "Aurora", "Jazz");
        final File beta = media.mp3("Music/beta.mp3", 3, "Beta", "Ann", "Aurora", "Jazz");
        media.m3u("Music/mix.m3u", "alpha.mp3", "beta.mp3");
        Host.setUpMedia();
        TvSession.connect("Living Room TV");

        Phone.tap("My Music");
        Phone.settle();
        Phone.tap("Albums");
        Phone.tap("Playlists");
        Phone.settle();
        Phone.tap("img_pl");
        Phone.settle();
        Phone.tap("play_all");
        Phone.await("the TV playing beta.mp3 after alpha.mp3 ended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(TV)) {
                    if (entry.toString().contains("audio/mpeg " + beta.length() + " bytes")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
