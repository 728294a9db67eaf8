package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric, which starts Crashlytics (its library isn't served; see README). It records the
 * kits it is given and starts nothing.
 */
public class Fabric {

    private static Fabric singleton;

    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            Log.d("Fabric", "kits: " + kits.length + ", crash reports stay on the phone");
        }
        return singleton;
    }
}
