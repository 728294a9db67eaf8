/*
 * Wraps android.util.Log, prefixing every tag with a fixed string and dropping messages ranked
 * below a minimum level. Each of the five level methods asks isDebugEnabled whether its rank
 * reaches the current minimum. The ranking here is D(1) < V(2) < W(3) < I(4) < E(5), so with the
 * production flag set the minimum is I, and d, v and w are dropped while i and e pass.
 */
package com.samsung.multiscreen.msf20.utils;

public final class Log {

    private static final String TAG_PRE = "smartview3_";

    private static boolean isProductionBuild = true;
    private static int LOG_LEVEL_D = 1;
    private static int LOG_LEVEL_V = 2;
    private static int LOG_LEVEL_W = 3;
    private static int LOG_LEVEL_I = 4;
    private static int LOG_LEVEL_E = 5;

    /**
     * Computed once when the class loads, so changing isProductionBuild afterwards does not move
     * the threshold.
     */
    private static int mCurrentLogLevel = isProductionBuild ? LOG_LEVEL_I : LOG_LEVEL_D;

    //Logging functions

    public static void d (String tag, String msg) {
        if (isDebugEnabled(LOG_LEVEL_D))
            android.util.Log.d(TAG_PRE + tag , msg);
    }

    public static void d (String tag, String msg, Throwable tr) {
        if (isDebugEnabled(LOG_LEVEL_D))
            android.util.Log.d(TAG_PRE + tag , msg, tr);
    }

    public static void i (String tag, String msg) {
        if (isDebugEnabled(LOG_LEVEL_I))
            android.util.Log.i(TAG_PRE + tag, msg);
    }

    public static void i (String tag, String msg, Throwable tr) {
        if (isDebugEnabled(LOG_LEVEL_I))
            android.util.Log.i(TAG_PRE + tag, msg, tr);
    }

    public static void v (String tag, String msg) {
        if (isDebugEnabled(LOG_LEVEL_V))
            android.util.Log.v(TAG_PRE + tag, msg);
    }

    public static void v (String tag, String msg, Throwable tr) {
        if (isDebugEnabled(LOG_LEVEL_V))
            android.util.Log.v(TAG_PRE + tag, msg, tr);
    }

    public static void w (String tag, String msg) {
        if (isDebugEnabled(LOG_LEVEL_W))
            android.util.Log.w(TAG_PRE + tag, msg);
    }

    public static void w (String tag, String msg, Throwable tr) {
        if (isDebugEnabled(LOG_LEVEL_W))
            android.util.Log.w(TAG_PRE + tag, msg, tr);
    }

    public static void e (String tag, String msg) {
        if (isDebugEnabled(LOG_LEVEL_E))
            android.util.Log.e(TAG_PRE + tag, msg);
    }

    public static void e (String tag, String msg, Throwable tr) {
        if (isDebugEnabled(LOG_LEVEL_E))
            android.util.Log.e(TAG_PRE + tag, msg, tr);
    }

    private static boolean isDebugEnabled(int debugLevel) {
        // Example: in production mCurrentLogLevel is 4, so w gives 4 <= 3, false, and e gives 4 <=
        // 5, true.
        return mCurrentLogLevel <= debugLevel;
    }

}
