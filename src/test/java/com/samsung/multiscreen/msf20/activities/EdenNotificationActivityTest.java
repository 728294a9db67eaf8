package com.samsung.multiscreen.msf20.activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.TvSession;
import com.samsung.multiscreen.msf20.services.GCMIntentService.EdenNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.Record;
import standin.tv.StandInTvs;
import standin.web.PushServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications: the app registers its push token with the push server; what the server pushes is stored,
 * posted as a system notification and popped up; the notifications screen lists them, a swipe removes one,
 * a tap launches one on the TV, and clear-all removes them all. (Text is measured as the start measures it, so
 * that a swipe across a notification's text spans what the user's would.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EdenNotificationActivityTest {

    private static final String TV = "Living Room TV";

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void aPushedNotificationIsStoredShownListedAndLaunchedOnTheTv() throws Exception {
        TvSession.connect(TV);
        final String ip = TvSession.ip(TV);
        Phone.await("the phone registered with the push server", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Record.of("push.example").isEmpty();
            }
        });
        assertTrue(Record.of("push.example").get(0).what.startsWith("/device/"));

        PushServer.push("0");
        Phone.settle();
        assertNotNull(Phone.find("Episode 4 is out"));
        Phone.tap("dismiss");
        PushServer.push("1");
        Phone.settle();
        Phone.tap("dismiss");
        List<Notification> posted = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        assertEquals(2, stored().size());

        Phone.tap("fab_settings");
        Phone.tap("Notifications");
        Phone.settle();
        RecyclerView list = (RecyclerView) Phone.front().findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        Phone.swipe("A new episode: Paper Boats 2", 0.9f);
        Phone.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Movies", stored().get(0).appName);

        Phone.tap("Episode 4 is out");
        Phone.await("the notification's content launched on the TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(ip)) {
                    if (entry.kind.equals("launch") && entry.what.contains("movie:long-road-4")) {
                        return true;
                    }
                }
                return false;
            }
        });

        Phone.tap("clear_all_notifications");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, stored().size());

        // One pushed while the user is on the home screen is listed when the user comes back to this screen.
        Phone.home();
        PushServer.push("0");
        Phone.settle();
        Phone.reopen();
        Phone.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertNotNull(Phone.find("Episode 4 is out"));
    }

    private static List<EdenNotification> stored() {
        return EdenNotification.getStoredNotifications(RuntimeEnvironment.getApplication()
                .getSharedPreferences("eden_notifications", Context.MODE_PRIVATE));
    }
}
