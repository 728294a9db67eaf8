package com.samsung.multiscreen.msf20.activities;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;

import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.multimedia.EdenForegroundService;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Connecting to a 2017 TV and staying connected: the TV's user refuses the phone, and the list shows the
 * refusal; allowed, it connects and the TV's token is kept. In the background the app lets the TV go and shows
 * its notification; back in front it connects again with that token, which a refusing TV still lets in. The TV
 * going away brings the user back to the device list.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private static final String BEDROOM_TV = "127.0.0.3";

    @Before
    public void setUp() throws Exception {
        TvSession.start();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aRefused2017TvShowsTheRefusalAnAllowedOneStaysConnectedThroughTheBackgroundByItsTokenUntilItGoes() {
        Phone.launch();
        final MainActivity main = (MainActivity) Phone.settle();
        Phone.await("the 2017 TV listed", () -> Phone.find("Bedroom TV") != null);

        StandInTvs.find(BEDROOM_TV).newClients = "deny";
        Phone.tap("Bedroom TV");
        Phone.await("the refusal shown", () -> "Unable to connect to Bedroom TV.".equals(Phone.toast()));
        assertFalse(DeviceManager.getInstance().isConnected());
        // Exactly one refusal is recorded, and the TV stays in the list so it can be tapped again.
        assertEquals(1, count("denied"));
        assertNotNull(Phone.find("Bedroom TV"));

        StandInTvs.find(BEDROOM_TV).newClients = "allow";
        Phone.tap("Bedroom TV");
        // A connect count of 1 marks the first successful connection; the refused attempt above
        // does not add a "connect" entry.
        Phone.await("the 2017 TV connected", () -> DeviceManager.getInstance().isConnected() && count("connect") == 1);
        Phone.settle();

        // Refusal is switched back on before going to the background. The reconnect on reopen can
        // then only get in by the kept token, and the denied count staying at 1 below confirms the
        // TV did not refuse it.
        StandInTvs.find(BEDROOM_TV).newClients = "deny";
        Phone.home();
        // Going home must close the TV connection once, post exactly one notification and start
        // EdenForegroundService.
        Phone.await("the TV let go in the background, the notification shown", () -> count("disconnect") == 1
                && notifications() == 1 && running(EdenForegroundService.class));
        Phone.reopen();
        Phone.await("the TV connected again by its token", () -> count("connect") == 2
                && DeviceManager.getInstance().isConnected());
        assertEquals(1, count("denied"));
        // After returning, the notification is removed and the foreground service stops.
        Phone.await("the notification gone", () -> notifications() == 0 && !running(EdenForegroundService.class));

        // The device is captured before the TV stops, so the final check can confirm that this
        // same object left the found devices.
        final Device bedroom = DeviceManager.getInstance().getConnectedDevice();
        StandInTvs.stop(BEDROOM_TV);
        Phone.await("the device list without the lost TV", () -> !DeviceManager.getInstance().isConnected()
                && main.getFragmentManager().findFragmentByTag("deviceSelectFragment") != null
                && Phone.find("Living Room TV") != null && Phone.find("Bedroom TV") == null
                && !DeviceManager.getInstance().getFoundDevices().contains(bedroom));
    }

    /**
     * Walks every Record entry of the bedroom TV and counts those whose kind matches exactly; for
     * example two successful connections give count("connect") == 2.
     */
    private static int count(String kind) {
        int count = 0;
        for (Record.Entry entry : Record.of(BEDROOM_TV)) {
            if (entry.kind.equals(kind)) {
                count++;
            }
        }
        return count;
    }

    private static int notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    private static boolean running(Class<?> service) {
        Context app = RuntimeEnvironment.getApplication();
        // Integer.MAX_VALUE keeps the running-services list uncapped, so the searched service
        // cannot be cut off by the limit.
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) app.getSystemService(
                Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }
}
