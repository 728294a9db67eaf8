package standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.tv.StandInTvs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as a phone would, under Robolectric (the app's Android host on this machine).
 * It connects the phone to the Wi-Fi network, brings up the stand-in TVs on it, launches the manifest's
 * launcher activity, answers the runtime-permission request as a user who
 * allows it, and follows each screen the app hands on to. For each screen it lets the app settle (runs
 * its main thread until the app's own threads, discovery among them, have been quiet for a while), prints
 * the activity in front and writes a picture of it, with the windows it shows over itself, to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private static final File SCREENS = new File("target/screens");

    /** A screen has settled when nothing was posted to the main thread for this long (ms)... */
    private static final long QUIET_MS = 3000;

    /** ...or when this long (ms) has passed. */
    private static final long SETTLE_MS = 30000;

    /** Steps (ms) in which the main thread's clock follows the real one while a screen settles. */
    private static final long STEP_MS = 50;

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.connectWifi();
        StandInTvs.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int screen = 0;
        while (intent != null) {
            Class<? extends Activity> activityClass = activityClass(intent);
            if (activityClass == null) {
                System.out.println(intent.getComponent().getClassName() + " is not in the build yet");
                return;
            }
            Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            allowRequestedPermissions(app, activity);
            settle();
            System.out.println("in front: " + activity.getClass().getName());
            System.out.println("picture: " + picture(activity, ++screen));
            do {
                // The system's own screens, such as the permission dialog answered above, are passed over.
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && (intent.getComponent() == null
                    || !app.getPackageName().equals(intent.getComponent().getPackageName())));
            if (intent != null) {
                System.out.println("hands on to " + intent.getComponent().getClassName());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Runs the main thread, its clock kept in step with the real one, until nothing has been posted to it
     * for QUIET_MS, at most SETTLE_MS.
     */
    private static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quietSince = start;
        long now = start;
        while (now - quietSince < QUIET_MS && now - start < SETTLE_MS) {
            if (!looper.isIdle()) {
                quietSince = now;
            }
            looper.idleFor(Duration.ofMillis(STEP_MS));
            Thread.sleep(STEP_MS);
            now = System.currentTimeMillis();
        }
    }

    /** The system's permission dialog, answered by a user who allows everything asked for. */
    private static void allowRequestedPermissions(Application app, Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        System.out.println("permissions allowed: " + String.join(", ", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The activity's window and, over it, the windows it shows (dialogs), drawn as the screen shows them. */
    private static File picture(Activity activity, int screen) throws IOException {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        View decor = activity.getWindow().getDecorView();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window != decor && !shownBy(window.getContext(), activity) || window.getVisibility() != View.VISIBLE) {
                continue;
            }
            ViewGroup.LayoutParams params = window.getLayoutParams();
            window.measure(spec(params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width, width),
                    spec(params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.height, height));
            int left = (width - window.getMeasuredWidth()) / 2;
            int top = (height - window.getMeasuredHeight()) / 2;
            window.layout(left, top, left + window.getMeasuredWidth(), top + window.getMeasuredHeight());
            canvas.save();
            canvas.translate(left, top);
            window.draw(canvas);
            canvas.restore();
        }
        SCREENS.mkdirs();
        File file = new File(SCREENS, screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    private static boolean shownBy(Context context, Activity activity) {
        while (context instanceof ContextWrapper) {
            if (context == activity) {
                return true;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return false;
    }

    private static int spec(int size, int screen) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.EXACTLY);
        }
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return View.MeasureSpec.makeMeasureSpec(screen, View.MeasureSpec.AT_MOST);
        }
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }
}
