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
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone as its user works it, for the start and the tests alike: it launches the app from the launcher,
 * answers the system's permission dialog as a user who allows it, starts each screen the app hands on to and
 * goes back to the one below when a screen finishes (the Android host's activity stack, which Robolectric leaves
 * to its caller), lets the app settle, taps what the user taps and takes pictures of the screen.
 */
public final class Phone {

    /** A screen has settled when nothing was posted to the main thread for this long (ms)... */
    private static final long QUIET_MS = 3000;

    /** ...or when this long (ms) has passed. */
    private static final long SETTLE_MS = 30000;

    /** How long (ms) {@link #await} waits for what the user expects to see. */
    private static final long AWAIT_MS = 20000;

    /** Steps (ms) in which the main thread's clock follows the real one. */
    private static final long STEP_MS = 50;

    private static final File SCREENS = new File("target/screens");

    /** The activity stack, the screen in front last. */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    private static int pictures;

    /** The system's screens (their actions) the app opened, oldest first. */
    private static final List<String> systemScreens = new ArrayList<>();

    private Phone() {
    }

    /** Starts the app's launcher activity, as the phone's launcher does; returns it ({@link #settle} goes on). */
    public static Activity launch() {
        Microphone.plugIn();
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return front();
    }

    /** The screen in front. */
    public static Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the app (its main thread, the clock kept in step with the real one) until nothing has been posted
     * to the main thread for a while, following the screens it starts and finishes; returns the screen in front.
     */
    public static Activity settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis();
        long quietSince = start;
        long now = start;
        while (now - quietSince < QUIET_MS && now - start < SETTLE_MS) {
            if (!looper.isIdle() || follow()) {
                quietSince = now;
            }
            step();
            now = System.currentTimeMillis();
        }
        return front();
    }

    /** Runs the app until the condition holds; fails after a while, saying what was awaited. */
    public static void await(String what, Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + AWAIT_MS;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out awaiting " + what);
                }
                follow();
                step();
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        follow();
    }

    /**
     * Taps the view in front (in the screen or a dialog over it) that shows this text, or whose id has this
     * name: an item of a list, or the view itself or the nearest clickable view holding it, or else what takes
     * the touch where it shows (a finger on a title lands on the picture under it).
     */
    public static void tap(String label) {
        View view = find(label);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + label + "\" on " + front().getClass().getSimpleName());
        }
        System.out.println("tap: " + label);
        View item = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            // A spinner's shown item opens the spinner (its own click), as a user's tap does.
            if (parent instanceof AdapterView && !(parent instanceof AbsSpinner)) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(item);
                list.performItemClick(item, position, list.getItemIdAtPosition(position));
                return;
            }
            item = (View) parent;
        }
        for (View clicked = view; clicked != null; clicked = clicked.getParent() instanceof View
                ? (View) clicked.getParent() : null) {
            if (clicked.isClickable()) {
                clicked.performClick();
                return;
            }
        }
        touch(view);
    }

    /** Presses the phone's back key on the screen in front. */
    public static void back() {
        System.out.println("back");
        front().onBackPressed();
        follow();
    }

    /**
     * Types the text into the text field that shows this text or whose id has this name, as the user does, and
     * presses the keyboard's action key (search, done, ...) that the field asks for.
     */
    public static void type(String label, String text) {
        View view = find(label);
        if (!(view instanceof TextView)) {
            throw new AssertionError("no text field \"" + label + "\" on " + front().getClass().getSimpleName());
        }
        System.out.println("type: " + text + " into " + label);
        TextView field = (TextView) view;
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
    }

    /**
     * Swipes a finger across the view that shows this text or whose id has this name, from its middle, by this part
     * of its width (negative: to the left), as the touch screen reports it.
     */
    public static void swipe(String label, float part) {
        View view = find(label);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + label + "\" on " + front().getClass().getSimpleName());
        }
        System.out.println("swipe: " + label + " " + part);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        float dx = view.getWidth() * part;
        View root = view.getRootView();
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            step();
            touch(root, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
        }
        touch(root, down, MotionEvent.ACTION_UP, x + dx, y);
        // What the swipe set moving scrolls on as the screen is drawn, frame by frame.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            step();
            root.draw(new Canvas(frame));
        }
        follow();
    }

    private static void touch(View root, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The shown view (in the screen or a dialog over it) that shows this text, or whose id has this name. */
    public static View find(String label) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            // What the screen shows first, then what lies off it (below a list's fold, a pager's other pages).
            View found = find(windows.get(i), label, true);
            if (found == null) {
                found = find(windows.get(i), label, false);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The system's screens the app opened (such as the settings), by their actions, oldest first. */
    public static List<String> systemScreens() {
        return new ArrayList<>(systemScreens);
    }

    /** The text of the last message (toast) the app showed, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Takes a picture of the screen in front, with the dialogs it shows, and names it after the screen. */
    public static File picture() {
        Activity activity = front();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            canvas.save();
            canvas.translate(window.getLeft(), window.getTop());
            window.draw(canvas);
            canvas.restore();
        }
        SCREENS.mkdirs();
        File file = new File(SCREENS, ++pictures + "-" + activity.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return file.getAbsoluteFile();
    }

    /**
     * Touches the nth (from 0) shown view that shows this text or whose id has this name (in the screen or a
     * dialog over it) as a finger does: down on its middle, held for holdMs while the app runs (500 ms and
     * more is a long press), and up.
     */
    public static void touch(String label, int nth, long holdMs) {
        List<View> found = findAll(label);
        if (found.size() <= nth) {
            throw new AssertionError("only " + found.size() + " views show \"" + label + "\" on "
                    + front().getClass().getSimpleName());
        }
        View view = found.get(nth);
        System.out.println("touch: " + label + " #" + nth + " for " + holdMs + " ms");
        long down = android.os.SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() / 2f,
                view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        for (long held = 0; held < holdMs; held += STEP_MS) {
            step();
        }
        event = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The shown views (in the screen or a dialog over it) that show this text or whose id has this name, in the
     * order of their view trees, but those under a screen laid over them.
     */
    public static List<View> findAll(String label) {
        List<View> found = new ArrayList<>();
        for (View window : windows()) {
            findAll(window, label, found);
        }
        return found;
    }

    private static void findAll(View view, String label, List<View> found) {
        if (view.isShown() && find(view, label, false) == view) {
            found.add(view);
        } else if (view.isShown() && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A shown child that covers the whole group and takes touches (a screen laid over others) hides the
            // children before it.
            int first = 0;
            for (int i = group.getChildCount() - 1; i > 0 && first == 0; i--) {
                View child = group.getChildAt(i);
                if (child.isShown() && child.isClickable() && child.getLeft() <= 0 && child.getTop() <= 0
                        && child.getRight() >= group.getWidth() && child.getBottom() >= group.getHeight()) {
                    first = i;
                }
            }
            for (int i = first; i < group.getChildCount(); i++) {
                findAll(group.getChildAt(i), label, found);
            }
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Does what the host does between the app's steps: answers a permission request, starts the screen the app
     * handed on to, takes a finished screen away and brings back the one below. Returns whether anything changed.
     */
    private static boolean follow() {
        boolean changed = false;
        Activity front = front();
        if (front != null && allowRequestedPermissions(front)) {
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Intent intent;
            while ((intent = shadowOf(stack.get(i).get()).getNextStartedActivity()) != null) {
                // The system's own screens, such as the permission dialog, are passed over.
                if (intent.getComponent() != null && RuntimeEnvironment.getApplication().getPackageName()
                        .equals(intent.getComponent().getPackageName())) {
                    System.out.println("hands on to " + intent.getComponent().getClassName());
                    start(intent);
                    changed = true;
                } else if (intent.getAction() != null) {
                    System.out.println("opens the system's screen " + intent.getAction());
                    systemScreens.add(intent.getAction());
                }
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasFront = i == stack.size() - 1;
                stack.remove(i);
                controller.pause().stop().destroy();
                if (wasFront && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                    System.out.println("back to: " + front().getClass().getName());
                }
                changed = true;
            }
        }
        return changed;
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) {
        Class<? extends Activity> activityClass;
        try {
            activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(intent.getComponent().getClassName() + " is not in the build", e);
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        stack.add(controller);
        controller.setup();
    }

    /** The system's permission dialog, answered by a user who allows everything asked for. */
    private static boolean allowRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || activity.checkSelfPermission(request.requestedPermissions[0])
                == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = PackageManager.PERMISSION_GRANTED;
        }
        System.out.println("permissions allowed: " + String.join(", ", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /**
     * The windows of the screen in front: its own and, over it, those it shows (dialogs), bottom first, each
     * laid out on the screen as the phone shows it (dialogs centred).
     */
    private static List<View> windows() {
        Activity activity = front();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        View decor = activity.getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if ((window == decor || shownBy(window.getContext(), activity)) && window.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams params = window.getLayoutParams();
                window.measure(spec(params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.width, width),
                        spec(params == null ? ViewGroup.LayoutParams.MATCH_PARENT : params.height, height));
                int left = (width - window.getMeasuredWidth()) / 2;
                int top = (height - window.getMeasuredHeight()) / 2;
                window.layout(left, top, left + window.getMeasuredWidth(), top + window.getMeasuredHeight());
                windows.add(window);
            }
        }
        return windows;
    }

    private static View find(View view, String label, boolean onScreen) {
        if (!view.isShown() || onScreen && !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return null;
        }
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && label.contentEquals(view.getContentDescription())) {
            return view;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0) {
            try {
                if (label.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (android.content.res.Resources.NotFoundException ignored) {
                // An id made in code has no name.
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label, onScreen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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

    /** Runs the app for this long (ms), the screen left as it is, as a user who waits and looks does. */
    public static Activity run(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            follow();
            step();
        }
        follow();
        return front();
    }

    /**
     * Slides the slider (a seek bar) that has this id name to this fraction of its length: the user's finger
     * goes down on it there and lifts.
     */
    public static void slide(String label, float fraction) {
        View view = find(label);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + label + "\" on " + front().getClass().getSimpleName());
        }
        System.out.println("slide: " + label + " to " + fraction);
        float x = view.getPaddingLeft() + fraction * (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
        float y = view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Types this text with the phone's keyboard into the field that has the focus (in the screen or a dialog
     * over it), a character at a time as the keyboard commits them, then presses the keyboard's Done key.
     */
    public static void type(String text) {
        System.out.println("type: " + text);
        for (char c : text.toCharArray()) {
            TextView field = focused();
            int start = Math.min(field.getSelectionStart(), field.getSelectionEnd());
            int end = Math.max(field.getSelectionStart(), field.getSelectionEnd());
            if (start < 0) {
                start = end = field.getEditableText().length();
            }
            field.getEditableText().replace(start, end, String.valueOf(c));
        }
        focused().onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The user leaves the app for the phone's home screen: the screen in front goes to the background. */
    public static void home() {
        System.out.println("home");
        stack.get(stack.size() - 1).pause().stop();
    }

    /** The user comes back to the app: the screen that was in front comes back. */
    public static void reopen() {
        System.out.println("back to the app: " + front().getClass().getName());
        stack.get(stack.size() - 1).restart().resume();
    }

    /** The text field that has the focus, in the topmost window that has one. */
    private static TextView focused() {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View focus = windows.get(i).findFocus();
            if (focus instanceof TextView && ((TextView) focus).getEditableText() != null) {
                return (TextView) focus;
            }
        }
        throw new AssertionError("no text field has the focus on " + front().getClass().getSimpleName());
    }

    /**
     * Touches the screen in the middle of this view, as a finger does: the touch goes to what takes it there
     * (a clickable picture under a title, say).
     */
    private static void touch(View view) {
        // First what lies under it in its own group (a pager's page scrolled in by a tab is placed as it is shown
        // only when the screen is drawn), else what the whole screen has there.
        View group = view.getParent() instanceof View ? (View) view.getParent() : view;
        float x = view.getLeft() + view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        if (!touch(group, x, y)) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        }
    }

    private static boolean touch(View target, float x, float y) {
        long time = SystemClock.uptimeMillis();
        boolean taken = false;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
            taken |= target.dispatchTouchEvent(event);
            event.recycle();
        }
        return taken;
    }

    /**
     * Touches the view in front that shows this text, or whose id has this name, at its centre, holds the finger
     * there for holdMs while the app runs (past the long-press time, it is a long press), and lifts it.
     */
    public static void press(String label, long holdMs) {
        View view = shown(label);
        System.out.println("press: " + label + " for " + holdMs + " ms");
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touchAt(view, down, MotionEvent.ACTION_DOWN, x, y);
        run(holdMs);
        touchAt(view, down, MotionEvent.ACTION_UP, x, y);
        run(STEP_MS);
    }

    /** Drags a finger across the view in front (by its text or id name) from its centre by dx, dy pixels. */
    public static void drag(String label, float dx, float dy) {
        View view = shown(label);
        System.out.println("drag: " + label + " by " + dx + "," + dy);
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touchAt(view, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            run(STEP_MS);
            touchAt(view, down, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10);
        }
        touchAt(view, down, MotionEvent.ACTION_UP, x + dx, y + dy);
        run(STEP_MS);
    }

    /** Presses and lets go of one of the phone's own keys (e.g. KeyEvent.KEYCODE_VOLUME_UP) on the screen in front. */
    public static void key(int keyCode) {
        System.out.println("key: " + KeyEvent.keyCodeToString(keyCode));
        front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        run(STEP_MS);
        front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(STEP_MS);
    }

    /** The user turns this permission off for the app in the phone's settings. */
    public static void refuse(String permission) {
        System.out.println("permission refused: " + permission);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
    }

    private static View shown(String label) {
        View view = find(label);
        if (view == null) {
            throw new AssertionError("nothing shows \"" + label + "\" on " + front().getClass().getSimpleName());
        }
        return view;
    }

    private static void touchAt(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
