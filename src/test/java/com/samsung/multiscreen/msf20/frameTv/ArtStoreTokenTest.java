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
 * The art store's access token: an expired one is renewed as the app renews it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtStoreTokenTest {

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void anExpiredTokenIsRenewedAndTheStoreSaysWhatItRefuses() throws Exception {
        ArtStore.tokenLifetimeMs = 5000;
        FrameTVActivity art = ArtStoreTest.connect("Art TV");
        ArtStoreTest.awaitRequest(ArtStoreTest.STORE, "/frame/store/v1/accessorystore");
        Phone.settle();
        Thread.sleep(5000);
        // The store's rows are reloaded (the error page's reload): the app gets a new token...
        FrameTVContentsDataManager.reloadServerDataCollection();
        Phone.await("a new token", () -> ArtStoreTest.count(ArtStoreTest.AUTH, "/sas/d/a/g") == 2);
        assertEquals(1, ArtStoreTest.count(ArtStoreTest.AUTH, "/sas/c/r"));
        // ... but its store client keeps the first one, which the store refuses: the store's error page shows
        Phone.await("the store's error", () -> Phone.find("frametv_server_data_reload_button") != null);
    }
}
