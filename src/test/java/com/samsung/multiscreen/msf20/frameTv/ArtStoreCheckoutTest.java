/*
 * Covers the checkout paths of the TV's art store using ArtStoreTest's connect, awaitRequest,
 * openArtwork and text helpers, with ArtTv.await to wait for each message reaching the TV. It runs
 * three steps in order. Buying an unbought artwork opens a checkout that is cancelled, and the
 * detail view returns still offering Buy. A subscription checkout takes the trial and finishes,
 * yet leaves the user unsubscribed. Once the TV is signed out, an SSO login start shows the
 * checkout layout.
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
 * The art store's checkout on the TV, which is never paid: buying, the membership, and signing in there first.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtStoreCheckoutTest {

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void buyingAndSubscribingOnTheTvAreNotPaid() throws Exception {
        // connect starts the TV session and the phone itself, which is why there is no setUp.
        FrameTVActivity art = ArtStoreTest.connect("Art TV");
        ArtStoreTest.awaitRequest(ArtStoreTest.STORE, "/frame/store/v1/accessorystore");
        ArtTv.await("get_subscription_list", "");
        Phone.settle();
        // Position 1 of STORE-C0001 is the artwork ArtStoreTest shows as not yet bought.
        FrameTVArtWorkDetailViewActivity detail = ArtStoreTest.openArtwork(art, "STORE-C0001", 1);
        Phone.tap("COM_TV_SID_SET_EFL");
        // The same button that sets a bought artwork sends buy_content for this unbought one.
        ArtTv.await("buy_content", "STORE-A0002");
        // While the TV runs the checkout, the detail's content is hidden.
        assertFalse(detail.findViewById(R.id.frametv_artwork_detail_content_layout).isShown());
        ArtTv.await("checkout", "Cancel");
        Phone.await("the detail back after the checkout",
                () -> detail.findViewById(R.id.frametv_artwork_detail_content_layout).isShown());
        // A cancelled checkout leaves the button's label at Buy.
        assertEquals(art.getString(R.string.COM_SID_BUY), ArtStoreTest.text("COM_TV_SID_SET_EFL"));
        Phone.back();
        Phone.settle();

        // The membership: the trial plan is offered, taken on the TV, and cancelled there
        art.startSubscriptionActivity(FrameTVActivity.SUBSCRIPTION_CHECKOUT);
        Phone.await("the membership screen", () -> Phone.front() instanceof FrameSubscriptionActivity);
        // Opening the membership screen sends the trial plan to the TV.
        ArtTv.await("subscribe", "ART-TRIAL");
        ArtTv.await("checkout", "subscription_checkout_finished");
        Phone.settle();
        // The checkout finished, but the user is still not subscribed, because the TV never takes
        // payment.
        assertFalse(FrameSubscriptionActivity.isSubscribed());
        // The button still offers the free trial.
        assertEquals(Phone.front().getString(R.string.COM_TV_SID_FRAMETV_START_YOUR_FREE_TRIAL_UPPER),
                ArtStoreTest.text("btn_subscribe"));

        // Signed out on the TV, buying asks to sign in there
        ArtCheckout.signIn(ArtTv.IP, false);
        // Leaves the membership screen before starting the sign-in path.
        Phone.back();
        Phone.settle();
        art.startSubscriptionActivity(FrameTVActivity.SUBSCRIPTION_SSO_LOGIN);
        Phone.settle();
        // With the TV signed out, the SSO login start shows the checkout layout instead of a
        // purchase.
        assertNotNull(Phone.find("frametv_subscripton_checkout_layout"));
    }
}
