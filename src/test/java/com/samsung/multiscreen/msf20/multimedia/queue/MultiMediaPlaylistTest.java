package com.samsung.multiscreen.msf20.multimedia.queue;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.activities.MediaFolder;
import com.samsung.smartview.multimedia.model.util.MusicUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.Host;
import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The music playlist's rules, on the 2016 TV: next and previous go through the list in its order and stop at its
 * ends, unless repeat or shuffle is on, which wrap them around.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiMediaPlaylistTest {

    private static final String TV = "127.0.0.2";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void nextAndPreviousFollowTheListsOrderAndWrapAroundOnlyWithRepeatOrShuffle() throws Exception {
        MediaFolder media = new MediaFolder();
        File alpha = media.mp3("Music/alpha.mp3", 60, "Alpha", "Ann", "Aurora", "Jazz");
        File beta = media.mp3("Music/beta.mp3", 61, "Beta", "Ann", "Aurora", "Jazz");
        File gamma = media.mp3("Music/gamma.mp3", 62, "Gamma", "Bob", "Boreal", "Rock");
        Host.setUpMedia();
        TvSession.connect("Living Room TV");
        final MultiMediaPlaylist playlist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
        Phone.await("the playlist set up with the TV's renderer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return playlist.getMusicList() != null;
            }
        });
        playlist.setMusicPlaylist(MusicUtil.getMusicTracksOrderedByTitle(Phone.front().getContentResolver()));
        List<File> played = new ArrayList<>();

        // In the list's order, stopping at both ends.
        playlist.playMediaList(0);
        awaitPlayed(played, alpha);
        assertFalse(playlist.playPreviousItem());
        assertTrue(playlist.playNextItem());
        awaitPlayed(played, beta);
        assertTrue(playlist.playNextItem());
        awaitPlayed(played, gamma);
        assertFalse(playlist.playNextItem());

        // Repeat all wraps both ends around.
        playlist.setRepeatOptions(true);
        assertTrue(playlist.playNextItem());
        awaitPlayed(played, alpha);
        assertTrue(playlist.playPreviousItem());
        awaitPlayed(played, gamma);

        // So does shuffle.
        playlist.setRepeatOptions(false);
        playlist.setShuffleOn(true);
        assertTrue(playlist.playNextItem());
        awaitPlayed(played, alpha);
        assertTrue(playlist.playPreviousItem());
        awaitPlayed(played, gamma);
        playlist.stopPlaylistRendering();
    }

    /** The sizes of the files the TV fetched, in order. */
    private static List<Long> played() {
        List<Long> sizes = new ArrayList<>();
        for (Record.Entry entry : Record.of(TV)) {
            if (entry.kind.equals("fetch")) {
                String[] words = entry.what.split(" ");
                sizes.add(Long.parseLong(words[words.length - 2]));
            }
        }
        return sizes;
    }

    /** Waits for the TV to fetch this file next, after those played before, and for the phone to see it play. */
    private static void awaitPlayed(List<File> played, File file) {
        played.add(file);
        final List<Long> sizes = new ArrayList<>();
        for (File song : played) {
            sizes.add(song.length());
        }
        Phone.await("the TV playing " + file.getName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return played().size() >= sizes.size();
            }
        });
        Phone.run(2000);
        assertEquals(sizes, played());
    }
}
