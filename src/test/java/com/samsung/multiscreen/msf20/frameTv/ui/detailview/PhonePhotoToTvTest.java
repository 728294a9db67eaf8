package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.multiscreen.msf20.activities.MediaFolder;
import com.samsung.multiscreen.msf20.frameTv.ArtTv;
import com.samsung.multiscreen.msf20.frameTv.db.SQLiteHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.Host;
import standin.Phone;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The phone's own photos on the art TV: the my-collection tab lists the phone's albums; a phone photo is saved to
 * the TV, and the app keeps which TV item it became in its phone-to-TV table. Photos decode as on the start
 * (its native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhonePhotoToTvTest {

    @Before
    public void setUp() throws Exception {
        MediaFolder media = new MediaFolder();
        media.png("DCIM/Holiday/beach.png", 400, 300);
        media.png("DCIM/Holiday/dunes.png", 360, 480);
        Host.setUpMedia();
        ArtTv.connect();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aPhonePhotoFromItsAlbumIsSavedToTheTv() {
        Phone.tap("My Collection");
        Phone.settle();
        ArtTv.openPhoneAlbumPhoto("Holiday");
        Phone.tap("more");
        Phone.tap("Save to The Frame");
        String image = ArtTv.await("image", "MY_F0004").what;
        assertTrue(image, image.matches("MY_F0004 \\w+ \\d+x\\d+ \\w+ \\d+ bytes"));
        ArtTv.await("send_image", " bytes");
        Phone.settle();

        Cursor row = SQLiteDatabase.openDatabase(Phone.front().getDatabasePath(SQLiteHelper.DATABASE_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY).rawQuery("select LOCAL_ID, CONTENT_ID from IMAGE_MAP", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("MY_F0004", row.getString(1));
        assertTrue(row.getString(0), row.getString(0).matches("beach|dunes"));
    }
}
