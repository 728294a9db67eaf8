/*
 * Plays a two-song playlist from the music tab and waits, with no tap, for the TV to fetch the
 * second song, which happens only after the two-second first song ends. Then, with the playlist's
 * shuffle on, it opens the play-all screen twice at index 2 of all songs. Each time it checks that
 * the title shown and the TV's fetches are Gamma's. Fetches are told apart by each file's byte
 * length in the TV's record.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.Intent;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.fragments.Media.MediaPlayAllMusicFragment;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;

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

import static org.junit.Assert.assertEquals;

/**
 * Play all on the 2016 TV: a song that ends on its own is followed by the next; with shuffle on, play all from a
 * song plays that song.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayAllSongEndsTest {

    /**
     * Address under which the awaits read the TV's record.
     */
    private static final String TV = "127.0.0.2";

    @After
    public void tearDown() {
        // Stops the TVs after the test, so none carries into the next one.
        StandInTvs.stopAll();
    }

    @Test
    public void aSongThatEndsIsFollowedByTheNext() throws Exception {
        MediaFolder media = new MediaFolder();
        // Two seconds give 88200 / 1152 = 76 silent frames, so Alpha ends soon after it starts;
        // Beta's 3 seconds give 114 frames, so its length differs.
        media.mp3("Music/alpha.mp3", 2, "Alpha", "Ann", "Aurora", "Jazz");
        final File beta = media.mp3("Music/beta.mp3", 3, "Beta", "Ann", "Aurora", "Jazz");
        final File gamma = media.mp3("Music/gamma.mp3", 20, "Gamma", "Bob", "Boreal", "Rock");
        media.mp3("Music/kappa.mp3", 21, "Kappa", "Bob", "Boreal", "Rock");
        media.mp3("Music/lambda.mp3", 22, "Lambda", "Bob", "Boreal", "Rock");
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
        // Beta is fetched only once Alpha has ended on its own, since nothing is tapped in
        // between.
        awaitFetches(beta, 1);

        // With shuffle on, play all of the songs (by title) from the third, Gamma: Gamma plays,
        // wherever the shuffle puts the others.
        SmartViewApplication.getInstance().getMultiMediaPlaylist().setShuffleOn(true);
        for (int launch = 1; launch <= 2; launch++) {
            Phone.front().startActivity(new Intent(Phone.front(), PlayAllMusicActivity.class)
                    .putExtra(MediaPlayAllMusicFragment.IS_PLAYALL, true)
                    .putExtra(MediaPlayAllMusicFragment.STARTING_INDEX, 2)
                    .putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.SONGS));
            Phone.settle();
            assertEquals("Gamma", ((TextView) Phone.find("playall_music_songtitle")).getText().toString());
            // The count is cumulative, so the second launch must add a second Gamma fetch rather
            // than pass on the first.
            awaitFetches(gamma, launch);
        }
    }

    private static void awaitFetches(final File song, final int times) {
        Phone.await("the TV playing " + song.getName() + " " + times + " times", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int count = 0;
                for (Record.Entry entry : Record.of(TV)) {
                    // The songs' lengths all differ, so this text picks out one file's fetches.
                    count += entry.toString().contains("audio/mpeg " + song.length() + " bytes") ? 1 : 0;
                }
                return count >= times;
            }
        });
    }
}
