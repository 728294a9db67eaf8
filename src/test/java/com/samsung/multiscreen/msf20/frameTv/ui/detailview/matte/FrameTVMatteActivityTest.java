package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;


import com.samsung.multiscreen.msf20.frameTv.ArtTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.ArtApp;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Mattes: a matte and a colour chosen for a photo on the TV are previewed there and saved; with the TV's
 * art mode off the TV refuses the preview, and the screen shows the code's dialog for that error.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTVMatteActivityTest {

    @Before
    public void setUp() throws Exception {
        ArtTv.connect();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aMatteIsPreviewedAndSavedAndARefusedPreviewShowsTheTvsError() {
        Phone.tap("My Collection");
        Phone.settle();
        Phone.tap("frametv_category_photo");
        Phone.settle();
        Phone.tap("more");
        Phone.tap("Matte");
        Phone.await("the matte screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.front() instanceof FrameTVMatteActivity;
            }
        });
        Phone.settle();
        // The matte step's third matte, then on the colour step the first colour it shows, previewed on the TV
        // and saved.
        ArtTv.pickMatteItem(2);
        Phone.tap("frametv_next_arrow");
        Phone.settle();
        ArtTv.pickMatteItem(-1);
        ArtTv.lastShown("frametv_matte_preview").performClick();
        String shown = ArtTv.await("show_image", "MY_F0001").what.replaceAll(".*\"matte_id\":\"([a-z_]+)\".*", "$1");
        Phone.settle();
        Phone.tap("frametv_send_matte_change");
        ArtTv.await("change_matte", "\"matte_id\":\"" + shown + "\"");
        assertEquals(shown, ArtApp.matte(ArtTv.IP, "MY_F0001"));
        assertNotEquals("shadowbox_polar", shown);
        Phone.settle();

        ArtApp.artMode(ArtTv.IP, false);
        Phone.settle();
        Phone.tap("frametv_matte_preview");
        ArtTv.await("error", "show_image -10");
        Phone.await("the TV's error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.find("Temporarily unavailable") != null;
            }
        });
    }
}
