/*
 * Checks that the launcher entry opens SplashActivity, which asks for its runtime permissions when
 * they are missing and starts the main activity once they are granted or already held. Before
 * reading started activities, both tests idle the main looper so that anything the activity posted
 * has run.
 */
package com.app.tk;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The class name the started intent's component must carry; a renamed or moved main activity
     * breaks both tests.
     */
    private static final String MAIN_ACTIVITY = "com.samsung.multiscreen.msf20.activities.MainActivity";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherShowsSplashAsksForPermissionsThenHandsOnToMainActivity() {
        // The manifest's launcher intent must resolve to SplashActivity, and the same intent then
        // builds the activity, so it starts as a real launch would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // A view with id 2 must be in the hierarchy once setup() has run.
        assertNotNull(splash.findViewById(2));
        // setup() alone must already have asked for permissions; the request's code and names are
        // reused below to answer it.
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertNotNull(request);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the system's permission dialog, and nothing else until it is answered",
                PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).getNextStartedActivity().getAction());
        // Only one activity may be started before the answer; a second one here would mean the
        // splash moved on without waiting.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every requested permission
        // is reported granted.
        int[] granted = new int[request.requestedPermissions.length];
        // Grants are also set on the application so any later checkSelfPermission agrees with the
        // result array passed below.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MAIN_ACTIVITY, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withPermissionsAlreadyGrantedTheSplashHandsOnWithoutAsking() {
        // If the splash wanted any permission beyond these four, it would ask, and the null check
        // below would fail.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.RECORD_AUDIO", "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MAIN_ACTIVITY, shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission("android.permission.RECORD_AUDIO"));
    }
}
