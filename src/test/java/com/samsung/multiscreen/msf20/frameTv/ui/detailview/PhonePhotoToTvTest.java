package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.multiscreen.msf20.frameTv.ArtTv;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.SQLiteHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Phone;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;

/**
 * The phone's own photos on the art TV: the my-collection tab lists the phone's albums; a phone photo is saved to
 * the TV from its detail, then several at once from the album's grid, and the app keeps which TV item each
 * became in its phone-to-TV table. Photos decode as on the start (its native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhonePhotoToTvTest {

    @Before
    public void setUp() throws Exception {
        ArtTv.connectWithHolidayAlbum();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aPhonePhotoAndThenSeveralAreSavedToTheTv() {
        Phone.tap("My Collection");
        Phone.settle();
        // The album's first photo, the newest.
        ArtTv.openPhoneAlbumPhoto("Holiday");
        Phone.tap("more");
        Phone.tap("Save to The Frame");
        ArtTv.await("image", "MY_F0004 shadowbox_antique 480x360 PNG");
        ArtTv.await("send_image", "\"file_type\":\"PNG\"");
        Phone.settle();
        assertEquals(Arrays.asList("pier=MY_F0004"), imageMap());

        // The other two from the album's grid, in its manage mode.
        Phone.back();
        Phone.settle();
        ArtTv.seeAll(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
        Phone.tap("frametv_category_spinner");
        Phone.tap("Holiday");
        Phone.settle();
        Phone.touch("iv_eden_content", 1, 1000);
        Phone.touch("iv_eden_content", 1, 0);
        Phone.touch("iv_eden_content", 2, 0);
        // The grid's save icon in the manage mode, then the confirmation's button.
        Phone.touch("eden_tv_icon", 0, 0);
        Phone.settle();
        Phone.tap("Save");
        ArtTv.await("image", "MY_F0005 shadowbox_antique 360x480 PNG");
        ArtTv.await("image", "MY_F0006 shadowbox_antique 400x300 PNG");
        Phone.settle();
        assertEquals(Arrays.asList("beach=MY_F0006", "dunes=MY_F0005", "pier=MY_F0004"), imageMap());
    }

    /** The app's phone-to-TV table: each photo's name and the TV item it became. */
    private static List<String> imageMap() {
        List<String> rows = new ArrayList<>();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(Phone.front().getDatabasePath(SQLiteHelper.DATABASE_NAME)
                .getPath(), null, SQLiteDatabase.OPEN_READONLY);
                Cursor row = db.rawQuery("select LOCAL_ID, CONTENT_ID from IMAGE_MAP order by LOCAL_ID", null)) {
            while (row.moveToNext()) {
                rows.add(row.getString(0) + "=" + row.getString(1));
            }
        }
        return rows;
    }
}
