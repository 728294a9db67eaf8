package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import com.samsung.multiscreen.msf20.frameTv.ArtTv;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.ArtApp;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;

/**
 * Own photos: a photo's detail sets it on the TV and previews it there; one photo is deleted from its
 * detail, several at once from the grid's manage mode.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTVSinglePhotoViewActivityTest {

    @Before
    public void setUp() throws Exception {
        ArtTv.connect();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aPhotoIsSetPreviewedAndDeletedAndSeveralAreDeletedAtOnce() {
        Phone.tap("My Collection");
        Phone.settle();
        Phone.tap("frametv_category_photo");
        ArtTv.awaitScreen("the photo's detail", FrameTVSinglePhotoViewActivity.class);
        Phone.tap("frametv_single_photo_set");
        ArtTv.await("select_image", "\"content_id\":\"MY_F0001\"");
        Phone.tap("frametv_single_photo_preview");
        ArtTv.await("error", "stop_preview -13");
        ArtTv.await("show_image", "\"content_id\":\"MY_F0001\"");
        Phone.await("the preview on the TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.find("frametv_preview_cancel_button") != null;
            }
        });
        Phone.tap("frametv_preview_cancel_button");
        ArtTv.await("stop_preview", "");
        Phone.settle();

        Phone.tap("more");
        Phone.tap("Delete");
        Phone.settle();
        Phone.tap("Delete");
        ArtTv.await("delete_image", "\"content_id\":\"MY_F0001\"");
        Phone.settle();
        assertEquals(Arrays.asList("MY_F0002", "MY_F0003"), ArtApp.photos(ArtTv.IP));

        Phone.back();
        ArtTv.awaitScreen("the home screen", FrameTVActivity.class);
        ArtTv.seeAll(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
        Phone.touch("iv_eden_content", 0, 1000);
        Phone.touch("iv_eden_content", 0, 0);
        Phone.touch("iv_eden_content", 1, 0);
        // The grid's own TV icon (the only one shown: the grid covers the home screen), a delete icon in the manage
        // mode.
        Phone.touch("eden_tv_icon", 0, 0);
        Phone.settle();
        // The confirmation's button (its title says "Delete" too).
        Phone.touch("Delete", 1, 0);
        Phone.settle();
        ArtTv.await("delete_image_list", "[{\"content_id\":\"MY_F0002\"},{\"content_id\":\"MY_F0003\"}]");
        Phone.settle();
        assertEquals(Collections.emptyList(), ArtApp.photos(ArtTv.IP));
    }
}
