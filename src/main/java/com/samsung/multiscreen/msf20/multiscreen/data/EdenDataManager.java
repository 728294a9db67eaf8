/*
 * Keeps the app lists for the connected TV's Eden provider in one shared instance. requestEdenData
 * sends two asynchronous requests: one fills installedApps, and the other fills edenApps after
 * filtering out some entries, then asks MainActivity to show the grid. The provider's connected
 * device from DeviceManager is looked up fresh on each call. Callers read the lists through the
 * getters, which return the live lists and not copies. When a request fails or returns no data,
 * the launcher list is replaced with a new empty list.
 */
package com.samsung.multiscreen.msf20.multiscreen.data;

import android.content.Context;

import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenInstalledApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenInstalledApps;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenLauncherApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenLauncherApps;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Eden Data Manager class. Handles the eden data for Eden App connect scenario.
 */
public class EdenDataManager {
    public static final String STB = "stb";
    private static EdenDataManager INSTANCE;
    private static final String HTTP = "HTTP_REQUEST";
    private static final String LIVETV = "live";
    private static final String VIEWING = "viewing";
    private static final String LIVETV_ID = "livetv";
    private static final String LIVETV_ADD_ID = "livetv_add";
    private static final String ADS_ID = "ads";
    private static final String ITV_ID = "121299000089";
    private static final String BBC_IPLAYER_APP_ID = "3201601007670";
    private static final String NOWTV_ID = "3201603008746";
    private static final String MY5_ID = "121299000612";
    private static final String SHOWTIME_ID = "3201611010963";
    private static final String SHOWTIME_ANYTIME_ID = "3201611010962";
    private static final String FRAME_ART_APP_ID = "org.tizen.art-app";
    private static final String TVPLUS = "tvplus";

    private String TAG = this.getClass().getSimpleName();
    private DeviceManager deviceManager;

    private List<EdenApp> edenApps = new ArrayList<EdenApp>();
    private List<EdenApp> installedApps = new ArrayList<EdenApp>();
    private List<FrameContentItem> frameContentItems = new ArrayList<FrameContentItem>();

    private EdenDataManager(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    /**
     * Only the first call builds the instance, so later calls ignore their deviceManager argument
     * and share the first one.
     */
    public static EdenDataManager getInstance(DeviceManager deviceManager) {
        if (INSTANCE == null) {
            INSTANCE = new EdenDataManager(deviceManager);
        }
        return INSTANCE;
    }

    /**
     * Scans the launcher list in order and returns the first app whose id equals appId exactly, or
     * null when none matches.
     */
    public EdenApp getEdenAppById(String appId) {
        EdenApp edenApp = null;

        for (EdenApp app : getEdenApps()) {
            if (app.getAppId().equals(appId)) {
                edenApp = app;
                break;
            }
        }

        return edenApp;
    }

    public List<EdenApp> getEdenApps() {
        return edenApps;
    }

    public void setEdenApps(List<EdenApp> apps) {
        edenApps = apps;
    }

    public List<EdenApp> getInstalledApps() {
        return installedApps;
    }

    /**
     * Does nothing unless a device is connected, it has an EdenProvider, and context is a
     * MainActivity, because later steps cast context to MainActivity. The two requests are
     * independent, so their callbacks may arrive in either order.
     */
    public void requestEdenData(final Context context) {
        final Device device = deviceManager.getConnectedDevice();

        if (device != null && device.hasProvider(EdenProvider.class) && context instanceof MainActivity) {
            EdenProvider edenProvider = device.getProvider(EdenProvider.class);
            edenProvider.setEdenContentListener((MainActivity) context);

            edenProvider.requestInstalledApps(new EdenProvider.EdenDataResponse() {

                public void onResponse(EdenResponse response) {
                    Log.d(TAG, response.toString());
                    if (response.getData() != null) {
                        // The installed list is left untouched when data is null or the request
                        // fails.
                        EdenDataManager.this.buildInstalledApps(response);
                    }
                }

                public void onError(Error error) {
                    Log.d(TAG, error.toString());
                }
            });

            edenProvider.requestEdenApps(new EdenProvider.EdenDataResponse() {

                public void onResponse(EdenResponse response) {
                    if (response.getData() != null) {
                        EdenDataManager.this.buildEdenApps(context, response);
                    } else {
                        // Replacing the list instead of clearing it means code still holding the
                        // old list reference keeps its old contents.
                        setEdenApps(new ArrayList<EdenApp>());
                    }
                }

                public void onError(Error error) {
                    Log.d(TAG, error.toString());
                    setEdenApps(new ArrayList<EdenApp>());
                }
            });
        }
    }

    /**
     * Clears and refills edenApps in place, then shows the grid, so the grid sees the finished
     * list. The cast assumes the provider answers this request with EdenLauncherApps data.
     */
    private void buildEdenApps(Context context, EdenResponse response) {
        getEdenApps().clear();
        EdenLauncherApps apps = (EdenLauncherApps) response.getData();
        List<EdenLauncherApp> list = apps.getApps();
        for (EdenLauncherApp app : list) {
            if (!isInvalidApp(app)) {
                EdenApp edenApp = new EdenApp(app);
                getEdenApps().add(edenApp);
            }
        }
        ((MainActivity) context).showEdenGrid(this);
    }

    /**
     * Case-insensitive match on app type or app id. For example, an app of type "LIVE" or with id
     * "Ads" is dropped, while any other type and id pair is kept.
     */
    private boolean isInvalidApp(EdenLauncherApp app) {
        return LIVETV.equalsIgnoreCase(app.getAppType()) ||
                LIVETV_ID.equalsIgnoreCase(app.getAppId()) ||
                LIVETV_ADD_ID.equalsIgnoreCase(app.getAppId()) ||
                ADS_ID.equalsIgnoreCase(app.getAppId()) ||
                VIEWING.equalsIgnoreCase(app.getAppType()) ||
                FRAME_ART_APP_ID.equalsIgnoreCase(app.getAppId()) ||
                TVPLUS.equalsIgnoreCase(app.getAppType());
    }

    /**
     * Unlike the launcher list, every installed app is kept, with no filtering.
     */
    private void buildInstalledApps(EdenResponse response) {
        getInstalledApps().clear();
        EdenInstalledApps apps = (EdenInstalledApps) response.getData();
        List<EdenInstalledApp> list = apps.getApps();
        for (EdenInstalledApp app : list) {
            EdenApp edenApp = new EdenApp(app);
            getInstalledApps().add(edenApp);
        }
    }

    /**
     * Uses the same guard as requestEdenData, so the result is dropped silently when no suitable
     * device or activity is present.
     */
    public void sendBillingCheckoutResult(final Context context, String result, String resultData) {
        final Device device = deviceManager.getConnectedDevice();

        if (device != null && device.hasProvider(EdenProvider.class) && context instanceof MainActivity) {
            EdenProvider edenProvider = device.getProvider(EdenProvider.class);
            edenProvider.sendBillingCheckoutResult(result, resultData);
        }
    }

}
