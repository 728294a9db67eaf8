package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Stand-in for ExoPlayer r2.4's utilities: the user agent the player's HTTP requests carry.
 */
public final class Util {
    private Util() {
    }

    /** "&lt;applicationName&gt;/&lt;app version&gt; (Linux;Android &lt;release&gt;) ExoPlayerLib/2.4.4". */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.4.4";
    }
}
