/*
 * Connects to "Studio Art TV", whose country lacks the art store, and checks that the store tab is
 * left out. It waits for the store's billing/countries request and settles the phone before
 * reading anything. It then checks the static STORE_TAB_ENABLE flag is false and the tab layout
 * has two tabs, where ArtStoreTest's "Art TV" has three tabs with the flag true.
 */
package com.samsung.multiscreen.msf20.frameTv;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVArtWorkDetailViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Host;
import standin.Phone;
import standin.tv.ArtCheckout;
import standin.tv.Record;
import standin.tv.StandInTvs;
import standin.web.ArtStore;
import standin.web.Web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The art store's tab is there only for a TV whose country has the store.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtStoreCountryTest {

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aCountryWithoutTheStoreHasNoStoreTab() throws Exception {
        // The returned activity is not kept, because the tabs are looked up through Phone.find
        // instead.
        ArtStoreTest.connect("Studio Art TV");
        ArtStoreTest.awaitRequest(ArtStoreTest.STORE, "billing/countries");
        Phone.settle();
        // STORE_TAB_ENABLE is static, so its value after this request belongs to this TV's
        // country.
        assertFalse(FrameTVConstants.STORE_TAB_ENABLE);
        // Two tabs, one fewer than the three an art TV in a store country gets.
        assertEquals(2, ((TabLayout) Phone.find("tab_layout")).getTabCount());
    }
}
