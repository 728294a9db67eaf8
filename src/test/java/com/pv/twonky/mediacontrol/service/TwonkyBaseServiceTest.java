/*
 * Checks TwonkyBaseService's lifecycle under Robolectric. A ServiceInfo with meta-data is
 * registered with the package manager before the service is built, and the service takes its
 * renderer and shutdown settings from it. The test waits on the main looper for the initializer
 * callback and the local renderer, then destroys the service and creates a second one within the
 * stop wait. Finally it destroys that one and waits for MediaControl to stop.
 */
package com.pv.twonky.mediacontrol.service;

import android.app.Application;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.service.TwonkyBaseService.MediaControlInitState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The media-control service as an app declares it: it takes its settings from its manifest
 * meta-data, starts MediaControl and the phone's renderer, and stops them a wait after it is
 * destroyed unless it is created again meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class TwonkyBaseServiceTest {
    /**
     * Seconds await allows before it fails.
     */
    private static final long WAIT = 10;

    @After
    public void tearDown() {
        MediaControl.stop();
    }

    /** Runs the main thread's messages until the condition holds. */
    private static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Main-looper messages run only when idled, so each pass idles and then sleeps 50 ms; the
        // condition is checked first, so one that already holds returns at once.
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void startsAsItsMetaDataSaysAndStopsAWaitAfterItIsDestroyed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo info = new ServiceInfo();
        info.name = TwonkyBaseService.class.getName();
        info.packageName = app.getPackageName();
        info.metaData = new Bundle();
        info.metaData.putBoolean("tsdk.renderer.enable", true);
        info.metaData.putString("tsdk.renderer.friendlyName", "Phone");
        // The 1500 ms sleep below must outlast this stop wait, so RUNNING afterwards shows the
        // second create called the stop off.
        info.metaData.putInt("tsdk.shutdown.stopWaitTime", 1);
        // Must be registered before buildService, or the service finds none of this meta-data.
        shadowOf(app.getPackageManager()).addOrUpdateService(info);

        final ServiceController<TwonkyBaseService> first = Robolectric.buildService(TwonkyBaseService.class).create();
        final BlockingQueue<MediaControlInitState> started = new LinkedBlockingQueue<MediaControlInitState>();
        // The listener is told the init state once MediaControl's start has finished.
        first.get().waitForTwonky(new TwonkyInitializer.TwonkyInitializerListener() {
            @Override
            public void onTwonkyInitialized(MediaControlInitState state) {
                started.add(state);
            }
        });
        await("start", () -> !started.isEmpty());
        assertEquals(MediaControlInitState.STARTED, started.poll());
        assertEquals(MediaControl.RunState.RUNNING, MediaControl.getRunState());
        // The local renderer comes up after MediaControl starts, so it is waited for separately.
        await("renderer", () -> first.get().getLocalRenderer() != null);
        // The registration is kept from the first instance so the test can check at the end that
        // it was destroyed.
        LocalRenderer.Registration renderer = first.get().getLocalRendererRegistration();
        assertTrue(renderer.isEnabled());
        assertEquals("Phone", renderer.getFriendlyName());

        // Created again within the wait, the service keeps MediaControl running.
        first.destroy();
        ServiceController<TwonkyBaseService> second = Robolectric.buildService(TwonkyBaseService.class).create();
        Thread.sleep(1500);
        assertEquals(MediaControl.RunState.RUNNING, MediaControl.getRunState());

        second.destroy();
        // Only this second destroy, with no new create after it, lets the stop run once the wait
        // has passed.
        await("stop", () -> MediaControl.getRunState() == MediaControl.RunState.STOPPED);
        assertNull(second.get().getLocalRenderer());
        assertTrue(renderer.isDestroyed());
    }
}
