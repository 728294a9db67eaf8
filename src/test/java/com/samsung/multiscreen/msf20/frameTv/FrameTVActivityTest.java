package com.samsung.multiscreen.msf20.frameTv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Phone;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The art section from the start: connecting to the art TV opens it with its art-app channel up; the
 * my-collection tab lists what the TV holds, and "see all" opens a row's grid.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTVActivityTest {

    @Before
    public void setUp() throws Exception {
        ArtTv.connect();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void connectingToTheArtTvOpensItsSectionWithWhatTheTvHolds() {
        ArtTv.await("connect", "com.samsung.art-app");
        ArtTv.await("get_content_list", "\"category_id\":null");
        Phone.tap("My Collection");
        Phone.settle();
        assertNotNull(ArtTv.row("Recently Set"));
        assertNotNull(ArtTv.row("Photos on The Frame"));

        ArtTv.seeAll("Photos on The Frame");
        assertEquals(3, ArtTv.shown("iv_eden_content"));
        ArtTv.await("get_thumbnail", "MY_F0003");
    }
}
