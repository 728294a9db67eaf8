/*
 * Declares how callers talk to the TV's built-in app services: string constants name the message
 * types, the request methods send launch, tune, billing, icon and data requests, and the nested
 * callback interfaces carry each answer or error back to the caller. Pushed updates and launch
 * notices reach the single listener given to setEdenContentListener.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import android.graphics.Bitmap;

import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenResponse;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;

/**
 * The EdenProvider is responsible for handling communication between a client and a MultiScreen service device.
 */
public interface EdenProvider {
    // URIs of the built-in eden services for JMSF
    String EDEN_INSTALLED_APP_UPDATE = "ed.installedApp.update";
    /**
     * The update constants mirror the get constants by segment; for example, EDEN_GET_EDEN_APP and
     * EDEN_EDEN_APP_UPDATE both use the edenApp segment.
     */
    String EDEN_LAUNCHER_UPDATE = "ed.launcher.update";
    String EDEN_EDEN_APP_UPDATE = "ed.edenApp.update";
    String EDEN_TV_UPDATE = "ed.edenTV.update";
    String EDEN_APP_LAUNCH = "ed.apps.launch";
    String EDEN_MVPD_TUNE = "ed.mvpd.tune";
    String EDEN_GET_EDEN_APP = "ed.edenApp.get";
    String EDEN_GET_INSTALLED_APP = "ed.installedApp.get";
    /**
     * These two billing names match sendBillingCheckoutResult and requestBillingCheckoutUpdate
     * below.
     */
    String EDEN_BILLING_RESULT = "ed.billing.result";
    String EDEN_BILLING_UPDATE = "ed.billing.update";
    String EDEN_GET_ICON = "ed.apps.icon";
    String EDEN_GET_SEARCHINFO = "ed.searchInfo.get";


    void setEdenContentListener(EdenContentListener edenContentListener);

    void launchEdenApp(EdenApp app);

    /**
     * rePost is a boxed Boolean, so callers can pass null; how null is handled is up to the
     * implementation.
     */
    void launchEdenContent(EdenTile tile, Boolean rePost);

    void tuneMVPD(EdenTile tile);

    /**
     * The answer arrives as two URL strings through onResponse, or through onError.
     */
    void requestBillingCheckoutUpdate(EdenBillingUpdateResponse billingUpdateResponse);

    void sendBillingCheckoutResult(String id, String result);

    /**
     * The two app-list requests share the EdenDataResponse callback type.
     */
    void requestEdenApps(EdenDataResponse edenDataResponse);

    void requestInstalledApps(EdenDataResponse edenDataResponse);

    void requestIcon(String url, EdenIconResponse edenIconResponse);

    /**
     * Unlike the other request methods, this one takes no callback argument.
     */
    void requestSearchInfo();

    /**
     * Interface used to handle registered clients channel events.
     */
    public interface EdenContentListener {

        /**
         * The update arrives as a raw String, and the listener does any parsing itself.
         */
        void onEdenDataUpdate(String data);

        void onContentLaunched(EdenTile data);

        void onAppLaunched(String channelId);
    }

    public interface EdenDataResponse {
        void onResponse(EdenResponse edenResponse);

        void onError(Error error);
    }

    public interface EdenIconResponse {
        void onResponse(Bitmap icon);

        void onError(Error error);
    }

    public interface EdenBillingUpdateResponse {

        void onResponse(String authUrl, String successUrl);

        void onError(Error error);
    }
}
