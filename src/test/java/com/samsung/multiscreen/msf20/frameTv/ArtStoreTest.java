package com.samsung.multiscreen.msf20.frameTv;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVArtWorkDetailViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.ArtCheckout;
import standin.tv.Record;
import standin.tv.StandInTvs;
import standin.web.ArtStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The art store: connecting to an art TV signs in to the store's servers and loads its categories, its tab
 * shows for the TV's country; its artworks are browsed and previewed on the TV; buying and the membership go
 * through the TV, which never gets paid; an expired token is renewed.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtStoreTest {

    static final String STORE = "store.frame-auth.example";
    static final String AUTH = "auth.frame-auth.example";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    /** Starts the phone, the TVs and the store's servers, and connects to the named art TV; returns its section. */
    static FrameTVActivity connect(String tvName) throws Exception {
        TvSession.start();
        Phone.launch();
        Phone.settle();
        Phone.await("the art TV in the device list", () -> Phone.find(tvName) != null);
        Phone.tap(tvName);
        Phone.await("the art section", () -> Phone.front() instanceof FrameTVActivity);
        return (FrameTVActivity) Phone.front();
    }

    static void awaitRequest(String host, String holding) {
        Phone.await(host + " asked for " + holding, () -> count(host, holding) > 0);
    }

    static int count(String host, String holding) {
        int n = 0;
        for (Record.Entry entry : Record.of(host)) {
            if (entry.what.contains(holding)) {
                n++;
            }
        }
        return n;
    }

    private static boolean isEmpty(java.util.List<?> list) {
        return list == null || list.isEmpty();
    }

    static String text(String id) {
        return ((TextView) Phone.find(id)).getText().toString();
    }

    static FrameTVArtWorkDetailViewActivity openArtwork(FrameTVActivity art, String category, int position) {
        art.launchFrameTVSinglePhotoViewActivity(3, position, category, 2);
        Phone.await("the artwork's detail", () -> Phone.front() instanceof FrameTVArtWorkDetailViewActivity);
        Phone.settle();
        return (FrameTVArtWorkDetailViewActivity) Phone.front();
    }

    @Test
    public void theStoreLoadsForTheTvsCountryAndItsArtworksAreBrowsedPreviewedAndSet() throws Exception {
        FrameTVActivity art = connect("Art TV");
        awaitRequest(STORE, "/frame/store/v1/accessorystore");
        Phone.settle();
        // The sign-in went provisioning, certificate, token; the country has the store
        assertEquals(1, count(AUTH, "/sas/c/r"));
        assertEquals(1, count(AUTH, "/sas/d/a/g"));
        assertTrue(count(STORE, "billing/countries") > 0);
        assertTrue(FrameTVConstants.STORE_TAB_ENABLE);
        assertEquals(3, ((TabLayout) Phone.find("tab_layout")).getTabCount());
        ArtTv.await("get_sso_login_status", "");
        ArtTv.await("get_subscription_user_details", "");
        ArtTv.await("get_subscription_list", "");

        // The store tab: the signed-in TV's user may take the trial, offered once
        Phone.tap(art.getString(R.string.COM_TV_SID_FRAMETV_APP_STORE));
        Phone.settle();
        assertNotNull(art.getSupportFragmentManager().findFragmentByTag("subscription"));

        // An artwork bought before (on the TV) is set; one not bought is to buy, and previewed on the TV
        Phone.await("the TV's purchased artworks", () -> !isEmpty(FrameTVContentsDataManager.getContentItemList(1,
                FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)));
        openArtwork(art, "STORE-C0001", 0);
        assertEquals(art.getString(R.string.COM_TV_SID_SET_EFL), text("COM_TV_SID_SET_EFL"));
        Phone.tap("COM_TV_SID_SET_EFL");
        ArtTv.await("select_image", "STORE-A0001");
        Phone.back();
        Phone.settle();
        FrameTVArtWorkDetailViewActivity detail = openArtwork(art, "STORE-C0001", 1);
        assertEquals(art.getString(R.string.COM_SID_BUY), text("COM_TV_SID_SET_EFL"));
        Phone.tap("frametv_artwork_preview");
        ArtTv.await("show_image", "STORE-A0002");
        Phone.await("the preview on the TV", () -> detail.findViewById(R.id.frametv_preview_cancel_button).isShown());

        Phone.tap("frametv_preview_cancel_button");
        ArtTv.await("stop_preview", "");
        Phone.settle();
        // back to the art section (past the notice of the TV's -13, when the app's first stop_preview found none)
        for (int i = 0; i < 2 && !(Phone.front() instanceof FrameTVActivity); i++) {
            Phone.back();
            Phone.settle();
        }
        Phone.await("the art section", () -> Phone.front() instanceof FrameTVActivity);

        // A spotlight row longer than the screen hands the holder of a tile scrolled off (from its pool, by view
        // type) to the tile coming in: the title tile's holder, its picture taken out, is not handed on
        RecyclerView spotlight = ArtTv.row(art.getString(R.string.COM_TV_SID_SPOTLIGHT))
                .findViewById(R.id.frametv_recycler_viewHorizontal);
        RecyclerView.Adapter tiles = spotlight.getAdapter();
        RecyclerView.ViewHolder title = tiles.createViewHolder(spotlight, tiles.getItemViewType(0));
        tiles.bindViewHolder(title, 0);
        spotlight.getRecycledViewPool().putRecycledView(title);
        RecyclerView.ViewHolder next = spotlight.getRecycledViewPool().getRecycledView(tiles.getItemViewType(1));
        if (next == null) {
            next = tiles.createViewHolder(spotlight, tiles.getItemViewType(1));
        }
        tiles.bindViewHolder(next, 1);
        assertNotNull(next.itemView.findViewById(R.id.iv_eden_content));

        // "See all" of a store category
        art.launchFrameTVMyPhotosGridViewFragment("STORE-C0002", 2);
        Phone.settle();
        View grid = art.getSupportFragmentManager()
                .findFragmentByTag(FrameTVActivity.FrameTVMyPhotosGridViewFragmentTAG).getView();
        assertEquals(2, ((RecyclerView) grid.findViewById(R.id.rv_content_body)).getAdapter().getItemCount());
        Phone.tap("back_button");
        Phone.settle();

        // The artists, A to Z, and an accessory's page for the TV's size
        art.launchFrameTVMyPhotosGridViewFragment(FrameTVContentsDataManager.ARTIST_CATEGORY_NAME, 2);
        Phone.settle();
        assertNotNull(Phone.find("Zoe Vale"));
        Phone.tap("frametv_artwork_exit");
        openArtwork(art, FrameTVContentsDataManager.ACCESSORIES_CATEGORY_NAME, 0);
        assertEquals("https://shop.frame-auth.example/accessories/1?size=55",
                shadowOf((WebView) Phone.find("frametv_accessary_dettail")).getLastLoadedUrl());
    }
}
