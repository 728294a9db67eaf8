package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

import android.view.View;

import com.samsung.multiscreen.msf20.frameTv.ArtTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.ArtApp;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;

/**
 * A collage of the phone's photos: three photos chosen, a layout and its colour, a cell cropped, previewed on the
 * art TV and saved there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTVCollageActivityTest {

    @Before
    public void setUp() throws Exception {
        ArtTv.connectWithHolidayAlbum();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aCollageIsPreviewedAndSaved() {
        Phone.tap("My Collection");
        Phone.settle();
        ArtTv.openPhoneAlbumPhoto("Holiday");
        Phone.tap("more");
        Phone.tap("Collage");
        Phone.await("the collage screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.front() instanceof FrameTVCollageActivity;
            }
        });
        Phone.settle();
        // The photo opened is chosen already; two more make three.
        Phone.touch("iv_eden_content", 1, 0);
        Phone.touch("iv_eden_content", 2, 0);
        Phone.settle();
        Phone.tap("frametv_collage_next");
        Phone.settle();
        pick("frametv_matte_type_recycler", 1);
        Phone.tap("frametv_collage_next");
        Phone.settle();
        pick("frametv_matte_color_recycler", 1);
        Phone.tap("frametv_collage_next");
        Phone.settle();
        Phone.drag("photo_detail_collage1", 40, 20);
        Phone.tap("frametv_collage_preview");
        // The second layout (triptych) in its second colour, composed on the phone at the TV's size.
        ArtTv.await("image", "preview triptych_neutral 3840x2160");
        Phone.settle();
        Phone.tap("frametv_collage_save");
        ArtTv.await("image", "MY_F0004 triptych_neutral 3840x2160 PNG");
        ArtTv.await("send_image", "\"matte_id\":\"triptych_neutral\"");
        assertEquals("triptych_neutral", ArtApp.matte(ArtTv.IP, "MY_F0004"));
    }

    /** Taps the item at this position of the strip of the step in front. */
    private static void pick(String strip, int position) {
        List<View> strips = ArtTv.shownViews(strip);
        strips.get(strips.size() - 1).findViewWithTag(String.valueOf(position)).performClick();
        Phone.settle();
    }
}
