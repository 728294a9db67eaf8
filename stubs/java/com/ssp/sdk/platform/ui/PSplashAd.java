package com.ssp.sdk.platform.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ssp.sdk.adInterface.SplashAdListener;

/**
 * Stand-in for the ad SDK's splash ad (the ad network can't be had here; see README). It serves no ad:
 * as an ad request that comes back empty would, it reports the failed load to the listener on the main
 * thread, and the splash goes on into the app.
 */
public class PSplashAd {

    /** Result code given to {@link SplashAdListener#onLoadFail}: no ad to serve. */
    public static final int NO_AD = -1;

    public PSplashAd(Activity activity, ViewGroup adContainer, String placementIdOne, String placementIdTwo,
                     TextView skipView, final SplashAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFail(NO_AD, "no ad served");
            }
        });
    }
}
