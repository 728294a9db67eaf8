package com.samsung.multiscreen.msf20.multimedia.control;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.activities.MediaFolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import standin.Host;
import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertFalse;

/**
 * What the phone says when the TV can't play what it is sent: a video in a format the TV refuses (UPnP 704),
 * after which the next photo plays, and a photo sent after the TV has gone.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayLocalMediaHandlerTest {

    private static final String TV = "127.0.0.2";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aVideoTheTvRefusesAndAPhotoForATvThatHasGoneGiveTheirMessages() throws Exception {
        MediaFolder media = new MediaFolder();
        File cliff = media.png("DCIM/Holiday/cliff.png", 40, 30);
        media.avi("Movies/Trips/clip.avi");
        Host.setUpMedia();
        TvSession.connect("Living Room TV");

        Phone.tap("My Videos");
        Phone.settle();
        Phone.tap("img_video");
        awaitMessage(R.string.ACTION_ERROR_NO_SUPPORTED_OBJECTS);
        assertFalse(Record.of(TV).toString().contains("fetch"));

        Phone.tap("end_slideshow");
        Phone.settle();
        // What the TV refused is not played again: the next photo is.
        Phone.tap("My Photos");
        Phone.settle();
        Phone.tap("iv_photo");
        final String photo = "image/png " + cliff.length() + " bytes";
        Phone.await("the TV playing the photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Record.of(TV).toString().contains(photo);
            }
        });
        Phone.tap("end_slideshow");
        Phone.settle();
        StandInTvs.stop(TV);
        Phone.run(5000);
        Phone.tap("My Photos");
        Phone.settle();
        Phone.tap("iv_photo");
        awaitMessage(R.string.ACTION_ERROR_TV_NOT_RESPOND);
    }

    private static void awaitMessage(int id) {
        final String message = Phone.front().getString(id);
        Phone.await("the message \"" + message + "\"", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
