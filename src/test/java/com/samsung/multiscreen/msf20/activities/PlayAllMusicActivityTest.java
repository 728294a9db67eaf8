package com.samsung.multiscreen.msf20.activities;

import android.widget.TextView;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.queue.PlayListRepeatOptions;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The phone's music cast to the 2016 TV: the music tab browses the media folder's songs by album, artist, genre,
 * playlist and song; a playlist plays all on the TV in its own order; the now-playing screen pauses, seeks, goes
 * to the next and previous song and sets shuffle and repeat; the queue lists the songs; the mini player on the
 * main screen pauses and leads back to now playing.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayAllMusicActivityTest {

    private static final String TV = "127.0.0.2";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theMusicOfTheMediaFolderIsBrowsedAndPlaysOnTheTvFromNowPlayingQueueAndMiniPlayer() throws Exception {
        MediaFolder media = new MediaFolder();
        File alpha = media.mp3("Music/Aurora/alpha.mp3", 20, "Alpha", "Ann", "Aurora", "Jazz");
        media.mp3("Music/Aurora/beta.mp3", 21, "Beta", "Ann", "Aurora", "Jazz");
        File gamma = media.mp3("Music/Boreal/gamma.mp3", 22, "Gamma", "Bob", "Boreal", "Rock");
        media.m3u("Music/mix.m3u", "Boreal/gamma.mp3", "Aurora/alpha.mp3");
        Host.setUpMedia();
        TvSession.connect("Living Room TV");

        Phone.tap("My Music");
        Phone.settle();
        assertShown("Aurora", "Boreal");
        choose("Albums", "Artists");
        assertShown("Ann", "Bob");
        choose("Artists", "Genres");
        assertShown("Jazz", "Rock");
        choose("Genres", "Songs");
        assertShown("Alpha", "Beta", "Gamma");
        choose("Songs", "Playlists");
        assertShown("mix");

        Phone.tap("img_pl");
        Phone.settle();
        assertTrue(Phone.front() instanceof MusicListActivity);
        Phone.tap("play_all");
        awaitFetched(gamma);
        Phone.settle();
        assertTrue(Phone.front() instanceof PlayAllMusicActivity);
        assertEquals("Gamma", text("playall_music_songtitle"));

        Phone.tap("img_play_pause");
        awaitRecord("state PAUSED_PLAYBACK");
        Phone.settle();
        Phone.tap("img_play_pause");
        awaitRecords("state PLAYING", 2);
        Phone.slide("playall_music_seek_bar", 0.5f);
        awaitRecord("seek 00:00:1");
        // The playlist's own order: the next song is the file's second.
        Phone.tap("img_fwd");
        awaitFetched(alpha);
        // Rewind is enabled once the screen has taken the TV's report that the second song plays
        Phone.await("the screen showing Alpha", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Alpha".equals(text("playall_music_songtitle"));
            }
        });
        Phone.tap("img_rwd");
        // Gamma's third fetch: the first play and the resume fetched it twice already
        awaitRecords(gamma.length() + " bytes", 3);
        final MultiMediaPlaylist playlist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
        Phone.tap("img_shuffle");
        Phone.tap("img_repeat");
        // The shuffle reaches the playlist on the screen's own worker thread.
        Phone.await("shuffle on", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return playlist.isShuffleOn();
            }
        });
        assertEquals(PlayListRepeatOptions.REPEAT_ALL, playlist.getRepeatOptions());

        Phone.tap("playall_music_playlist");
        Phone.settle();
        assertTrue(Phone.front() instanceof MusicPlayAllListActivity);
        assertShown("Alpha", "Gamma");
        Phone.tap("fl_back");
        Phone.settle();
        Phone.tap("playall_arrow_down_icon");
        Phone.settle();
        Phone.tap("fl_back");
        Phone.settle();
        assertTrue(Phone.front() instanceof MainActivity);
        Phone.await("the mini player showing the song", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.find("txt_music_title") != null && "Gamma".contentEquals(text("txt_music_title"));
            }
        });
        int paused = count("state PAUSED_PLAYBACK");
        Phone.tap("img_music_play_pause");
        awaitRecords("state PAUSED_PLAYBACK", paused + 1);
        Phone.tap("music_mini_player_text_relative_layout");
        Phone.settle();
        assertTrue(Phone.front() instanceof PlayAllMusicActivity);
    }

    private static void choose(String shown, String category) {
        Phone.tap(shown);
        Phone.tap(category);
        Phone.settle();
    }

    private static void assertShown(String... texts) {
        for (String text : texts) {
            assertNotNull(text + " shown", Phone.find(text));
        }
    }

    private static void awaitFetched(File file) {
        awaitRecord("audio/mpeg " + file.length() + " bytes");
    }

    private static void awaitRecord(String what) {
        awaitRecords(what, 1);
    }

    private static void awaitRecords(final String what, final int times) {
        Phone.await(times + " of the TV's record of " + what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(what) >= times;
            }
        });
    }

    private static int count(String what) {
        int count = 0;
        for (Record.Entry entry : Record.of(TV)) {
            count += entry.toString().contains(what) ? 1 : 0;
        }
        return count;
    }

    private static String text(String id) {
        return ((TextView) Phone.find(id)).getText().toString();
    }
}
