package com.samsung.multiscreen.msf20.activities;

import com.samsung.multiscreen.msf20.TvSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.RemoteChannel;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;

/**
 * Billing: the TV asks for a card registration, its payment page opens, and the page's answer (the stand-in
 * declines) goes back to the TV.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BillingActivityTest {

    private static final String TV = "Living Room TV";
    private static final String PAYMENTS = "sbox.payments.example";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theTvsCardRegistrationOpensItsPageAndTheDeclineGoesBackToTheTv() throws Exception {
        TvSession.connect(TV);
        final String ip = TvSession.ip(TV);

        // The update comes from the TV side over its remote channel; the app's payment page and
        // the answer follow from it.
        RemoteChannel.billingUpdate(ip);
        Phone.await("the TV told the result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result(ip) != null;
            }
        });
        // result(ip) is read again here; it returns the same first matching entry the wait saw.
        JSONObject result = new JSONObject(result(ip));
        assertEquals("10002", result.getString("Result"));
        assertEquals("Card registration is failed.", result.getJSONObject("ResultDetails").getString("Description"));
        // The first request recorded for the payment host holds the HTTP method as its kind and
        // the path with its query as its text, joined by one space.
        assertEquals("GET /portal/payon/na/auth.do?purchase=standin-1",
                Record.of(PAYMENTS).get(0).kind + " " + Record.of(PAYMENTS).get(0).what);
        Phone.settle();
        assertEquals(MainActivity.class, Phone.front().getClass());
    }

    /**
     * Returns the text of the first "ed.billing.result" entry for this TV, or null while there is
     * none yet, which keeps the wait above polling.
     */
    private static String result(String ip) {
        for (Record.Entry entry : Record.of(ip)) {
            if (entry.kind.equals("ed.billing.result")) {
                return entry.what;
            }
        }
        return null;
    }
}
