package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import com.samsung.multiscreen.msf20.activities.MediaFolder;
import com.samsung.multiscreen.msf20.frameTv.ArtTv;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import standin.Host;
import standin.Phone;
import standin.tv.ArtApp;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A matte for a phone photo: one too small for any matte gets the code's alert, and no matte screen; one large
 * enough is given a matte, cropped for it, and saved to the TV with that matte.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTVMatteCropActivityTest {

    @Before
    public void setUp() throws Exception {
        // A photo under every matte's minimum size (older than the large one, so second in the album).
        new MediaFolder().png("DCIM/Holiday/ball.png", 640, 480);
        // A photo large enough for every matte (a plain one: it is sent whole).
        File photo = new File(Host.mediaFolder(), "DCIM/Holiday/wide.png");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(3600, 2000, BufferedImage.TYPE_INT_RGB), "png", photo);
        Host.setUpMedia();
        ArtTv.connect();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aSmallPhonePhotoGetsNoMatteAndALargeOneIsCroppedForAMatteAndSaved() {
        Phone.tap("My Collection");
        Phone.settle();
        ArtTv.openPhoneAlbumPhoto("Holiday");
        // The small photo, picked in the strip below: its Matte shows the alert and opens no matte screen.
        Phone.touch("photo_detail_bottom", 1, 0);
        Phone.settle();
        Phone.tap("more");
        Phone.tap("Matte");
        Phone.await("the too-small alert", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.find("This image is too small for a matte.") != null;
            }
        });
        assertFalse(Phone.front() instanceof FrameTVMatteActivity);
        Phone.tap("OK");
        Phone.touch("photo_detail_bottom", 0, 0);
        Phone.settle();
        Phone.tap("more");
        Phone.tap("Matte");
        ArtTv.awaitScreen("the matte screen", FrameTVMatteActivity.class);
        // The first matte (panoramic), its first colour, then on to the crop.
        ArtTv.pickMatteItem(0);
        Phone.tap("frametv_next_arrow");
        Phone.settle();
        ArtTv.pickMatteItem(-1);
        ArtTv.lastShown("frametv_next_arrow").performClick();
        ArtTv.awaitScreen("the crop screen", FrameTVMatteCropActivity.class);
        Phone.drag("photo_detail_collage1", 40, 20);
        Phone.tap("frametv_send_matte_change");
        // The crop, composed on the phone at the TV's size, saved with the matte chosen.
        String image = ArtTv.await("image", "MY_F0004").what;
        assertTrue(image, image.matches("MY_F0004 panoramic_\\w+ 3840x2160 PNG \\d+ bytes"));
        ArtTv.await("send_image", "\"matte_id\":\"" + ArtApp.matte(ArtTv.IP, "MY_F0004") + "\"");
    }
}
