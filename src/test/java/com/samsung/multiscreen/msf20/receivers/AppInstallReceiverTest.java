/*
 * Sends the store's install-referrer broadcast to the app's own package once the app is running,
 * and drains the main looper so the receiver runs. It then scans the analytics tracker's record
 * for an APP_INSTALL event in category App whose label carries the referrer as its CampaignId.
 */
package com.samsung.multiscreen.msf20.receivers;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;
import standin.Phone;
import standin.tv.Record;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The install referrer: the store's broadcast reaches the receiver the manifest names, which hands the referrer
 * to analytics as the install's campaign.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInstallReceiverTest {

    @Test
    public void theStoresReferrerBroadcastReachesTheAnalyticsAsTheInstallsCampaign() {
        Host.connectWifi();
        Host.setUpPhone();
        Phone.launch();
        Phone.settle();
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app, so only a receiver the app declares for this
        // action can pick it up.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=store&utm_campaign=spring"));
        // Robolectric queues the broadcast on the main looper, so idling it runs the receiver
        // before the record is read.
        shadowOf(Looper.getMainLooper()).idle();
        boolean sent = false;
        for (Record.Entry entry : Record.of(Tracker.RECORD)) {
            sent |= entry.what.contains("ea=APP_INSTALL, ec=App, el=CampaignId=utm_source=store&utm_campaign=spring&");
        }
        assertTrue(sent);
    }
}
