/*
 * Walks the settings menu: choosing the track pad makes the remote show its touch pad and no
 * d-pad, and the terms and licences screens open with their headings. The privacy policy makes a
 * request to the account host for one path.
 */
package com.samsung.multiscreen.msf20.activities;

import com.samsung.multiscreen.msf20.TvSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Settings: the remote's track pad or d-pad, the terms and the open-source licences, the privacy policy page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {

    @After
    public void tearDown() {
        // Stops the TV connected at the start, so it does not carry into later tests.
        StandInTvs.stopAll();
    }

    @Test
    public void theRemotesPadTheTermsTheLicencesAndThePrivacyPolicy() throws Exception {
        TvSession.connect("Living Room TV");

        Phone.tap("fab_settings");
        Phone.tap("Remote control");
        Phone.settle();
        Phone.tap("Trackpad");
        Phone.settle();
        Phone.back();
        Phone.tap("fab_remote");
        Phone.settle();
        assertNotNull(Phone.find("ll_remote_touchpad"));
        assertNull(Phone.find("remote_dpad"));
        Phone.back();

        Phone.tap("fab_settings");
        Phone.tap("Terms and conditions");
        Phone.settle();
        // Only the heading line, split off the full text, is compared.
        assertEquals("Terms of Use", text().split("\n")[0]);
        Phone.back();
        Phone.tap("fab_settings");
        Phone.tap("Open source licences");
        Phone.settle();
        assertEquals("Open Source Licences", text().split("\n")[0]);
        Phone.back();

        Phone.tap("fab_settings");
        Phone.tap("Privacy policy");
        // The page loads in the background, so the test polls until the account host records a
        // request before reading the first one.
        Phone.await("the privacy policy page loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Record.of("account.vendor.example").isEmpty();
            }
        });
        assertEquals("/membership/pp", Record.of("account.vendor.example").get(0).what);
    }

    /**
     * Text of the detail view that the terms and licences screens both use.
     */
    private static String text() {
        return ((android.widget.TextView) Phone.find("settings_detailed_fragment_text_view")).getText().toString();
    }
}
