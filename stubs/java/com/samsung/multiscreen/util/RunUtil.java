package com.samsung.multiscreen.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: runs work on the
 * app's main thread (under Robolectric it runs when the main looper is idled).
 */
public class RunUtil {

    public static void runOnUI(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnUiDelayed(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }
}
