package com.ssp.sdk.adInterface;

/**
 * Stand-in for the ad SDK's splash-ad callbacks (the ad network can't be had here; see README).
 * Only the members the splash implements.
 */
public interface SplashAdListener {

    void onLoadSuccess();

    void onLoadFail(int resultCode, String procedure);

    void onAdOpen();

    void onAdCountdown(int countdown);

    void onAdClick();

    void onAdClose();
}
