package com.samsung.multiscreen.msf20.activities;

import android.view.View;
import android.widget.TextView;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The phone's photos and videos cast to the 2016 TV: the photos tab lists the album of the media folder, a tap
 * on a photo casts it from the phone's local server, the slideshow pages on and pauses; a video plays on the TV,
 * the TV's playback shows on the phone, and the phone pauses and seeks it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSlideShowActivityTest {

    private static final String TV = "127.0.0.2";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void photosAndVideosOfTheMediaFolderPlayOnTheTvWithSlideshowPauseAndSeek() throws Exception {
        MediaFolder media = new MediaFolder();
        File cliff = media.png("DCIM/Holiday/cliff.png", 40, 30);
        File dunes = media.png("DCIM/Holiday/dunes.png", 60, 40);
        File beach = media.png("DCIM/Holiday/beach.png", 30, 60);
        File clip = media.mp4("Movies/Trips/clip.mp4", 30);
        Host.setUpMedia();
        TvSession.connect("Living Room TV");

        Phone.tap("My Photos");
        Phone.settle();
        assertNotNull(Phone.find("Holiday"));
        // The newest photo comes first; the TV fetches it from the phone's local server.
        Phone.tap("iv_photo");
        awaitFetched(beach, "image/png");
        assertTrue(Phone.front() instanceof MediaSlideShowActivity);
        assertTrue(Record.of(TV).toString().contains("play http://127.0.0.1:"));

        Phone.tap("start_slideshow");
        awaitFetched(dunes, "image/png");
        Phone.settle();
        Phone.tap("start_slideshow");
        int played = played();
        Phone.run(12000);
        assertEquals("the paused slideshow plays no more", played, played());
        assertTrue(Record.of(TV).toString().indexOf(cliff.length() + " bytes") < 0);

        Phone.tap("end_slideshow");
        Phone.settle();
        Phone.tap("My Videos");
        Phone.settle();
        assertNotNull(Phone.find("All videos"));
        Phone.tap("img_video");
        awaitFetched(clip, "video/mp4");
        // The TV's playback shows on the phone: its progress against the video's length, and the pause key.
        Phone.await("the TV's progress on the phone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !"00:00:00".equals(text("video_current_progress"));
            }
        });
        assertEquals("00:00:30", text("video_duration"));
        assertEquals(View.VISIBLE, Phone.find("iv_pause").getVisibility());

        Phone.tap("single_image_view_pager");
        awaitRecord("state PAUSED_PLAYBACK");
        Phone.await("the play key on the phone", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.find("iv_play") != null;
            }
        });
        Phone.slide("landscape_video_seek_bar", 0.5f);
        awaitRecord("seek 00:00:15");
    }

    private static int played() {
        int count = 0;
        for (Record.Entry entry : Record.of(TV)) {
            count += entry.kind.equals("play") ? 1 : 0;
        }
        return count;
    }

    private static void awaitFetched(File file, String type) {
        awaitRecord("fetch http://127.0.0.1:");
        awaitRecord(type + " " + file.length() + " bytes");
    }

    private static void awaitRecord(final String what) {
        Phone.await("the TV's record of " + what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Record.of(TV).toString().contains(what);
            }
        });
    }

    private static String text(String id) {
        return ((TextView) Phone.find(id)).getText().toString();
    }
}
