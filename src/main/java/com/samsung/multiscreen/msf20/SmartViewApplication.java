/*
 * Acts as the process-wide application object. On creation it empties the app's files directory
 * when the stored version differs from the installed one, records the version and language, builds
 * the device, discovery, connection and data managers, and registers a Wi-Fi and connectivity
 * receiver. It observes every activity's lifecycle and counts live activities, so analytics, GCM
 * registration, KPI logging and Crashlytics start when the first activity is created, and focus
 * events with timestamps go out on resume and stop. Other code reaches the shared managers, coach
 * flags and media helpers through the static instance. A language change sets a persisted restart
 * flag and exits, and the flag makes the next onActivityStarted relaunch MainActivity.
 */
package com.samsung.multiscreen.msf20;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.request.target.ViewTarget;
import com.crashlytics.android.Crashlytics;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.fragments.Media.CoachShown;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multiscreen.connection.BaseConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryManager;
import com.samsung.multiscreen.msf20.multiscreen.gamepad.GamepadControlConnectionHelper;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.Provider;
import com.samsung.multiscreen.msf20.multiscreen.search.SearchInfo;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.preferences.PreferencesParamNames;
import com.samsung.multiscreen.msf20.receivers.WifiReceiver;
import com.samsung.multiscreen.msf20.services.GCMRegistrationService;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.util.CompatibilityUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SmartViewApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks,
        PreferencesParamNames {

    private static final String TAG = SmartViewApplication.class.getName();

    private static final int THREAD_COUNT = 3;

    /**
     * Assigned in the constructor, so getInstance returns null only before Android has
     * instantiated the application.
     */
    private static SmartViewApplication instance;

    /**
     * Changed only by activityResumed and activityPaused, which callers must invoke themselves;
     * the lifecycle callbacks in this class never touch it.
     */
    private static boolean activityVisible;

    private AnalyticsManager analyticsManager;

    private CompanionSharedPreferences sharedPreferences;

    private BaseConnectionManager connectionManager;

    private DeviceManager deviceManager;

    private DiscoveryManager discoveryManager;

    private EdenDataManager edenDataManager;

    private GamepadControlConnectionHelper remoteControlHelper;

    /**
     * Counts activities created and not yet destroyed. onActivityCreated runs one-time start-up
     * when it reaches 1, so a later return to 1 after all activities were destroyed runs that
     * start-up again in the same process.
     */
    private int createdActivities;

    /**
     * Service name handed to KpiService.init in setupVDBIKpiService.
     */
    private final String SERVICENAME = "edenmobile";

    private KpiService kpiServiceLogSender;

    private WifiReceiver mWifiReceiver;

    private SearchInfo searchInfo;

    /**
     * This list object is passed to DiscoveryManager.getInstance in onCreate while still empty,
     * and createProviderList later appends to it. setProviderList swaps in a different list that
     * was not passed to that manager.
     */
    private ArrayList<com.samsung.multiscreen.msf20.multiscreen.providers.Provider> providerList = new ArrayList<>();

    private boolean hasShownCoach = false;

    private boolean hasShownCollageCoach = false;

    private boolean hasShownCollageBrowserCoach = false;

    private boolean hasShownCollageImageCoach = false;

    private boolean hasShownCollageCropCoach = false;

    private boolean hasShownMatteCropCoach = false;

    private boolean powerOffFromAnotherActivity = false;

    public boolean showDisconnectionPopUp =false;

    public boolean mIsAppForeGround =true; // used for checking whether the app is forgeground or background

    public boolean mDisconnected_AppBackGround = false; // used for checking whether the tv was disconnected while in background

    public boolean mIsMainActivityCreated = false;

    /**
     * Timestamp string from KpiService taken on each resume; onActivityStopped pairs it with
     * appLostFocusTime to compute the duration it reports.
     */
    private String appInFocusTime;

    private String appLostFocusTime;

    /**
     * These fields start null and are assigned only by instantiateMultiMediaWrapper and
     * instantiateMultiMediaPlaylist, so their getters return null until those calls have run.
     */
    private MultiMediaWrapper mMultiMediaWrapper = null;
    private MultiMediaPlaylist mMultiMediaPlaylist = null;
    private TVStateListener mTVStateListener = null;

    /**
     * Merged record of which coach screens were shown; setHasShownCoach combines values instead of
     * overwriting them.
     */
    private CoachShown coachShown = CoachShown.NO_COACH_SHOWN;

    /**
     * Android creates the single Application object before any other component, so the static
     * reference is set before onCreate runs.
     */
    public SmartViewApplication() {
        instance = this;
    }

    public static SmartViewApplication getInstance() {
        return instance;
    }

    public CompanionSharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public MultiMediaWrapper getMultiMediaWrapper() {
        return mMultiMediaWrapper;
    }

    public MultiMediaPlaylist getMultiMediaPlaylist() {
        return mMultiMediaPlaylist;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate ENTRY");
        super.onCreate();

        // Makes Glide keep its request on views under this tag id, leaving the plain view tag free
        // for app code.
        ViewTarget.setTagId(R.id.glide_tag);

        // Preferences are loaded first because the version check and the language record below
        // read and write them.
        sharedPreferences = CompanionSharedPreferences.getInstance(this);
        remoteControlHelper = GamepadControlConnectionHelper.getInstance(this);

        String appVersion = getApplicationVersion();
        Log.v(TAG, "Application Version : " + appVersion);

        String currentVersion = sharedPreferences.getApplicationVersion();
        Log.v(TAG, "Current Version : " + currentVersion);

        if (null != currentVersion && !currentVersion.isEmpty() && !currentVersion.equalsIgnoreCase(appVersion)) {
            clearApplicationData();

        }

        // Written after the check, so the next launch compares against this version. The language
        // is saved for onConfigurationChanged to detect a locale change.
        sharedPreferences.setApplicationVersion(appVersion);
        sharedPreferences.setLastLanguage(getResources().getConfiguration().locale.getLanguage());

        // Managers must exist before the lifecycle callbacks are registered, because
        // onActivityCreated and the focus callbacks use analyticsManager.
        initManagers();

        registerActivityLifecycleCallbacks(this);

        // Gives the utility classes a static application context; a failure is logged and start-up
        // continues.
        try {
            CompatibilityUtils.context = getApplicationContext();
            ResourceUtils.context = getApplicationContext();
        } catch (Exception exc) {
            Log.e(TAG, "Failed to initialize CompatibilityUtils.context & ResourceUtils.context. Message: " + exc.getMessage() + ", Cause: " + exc.getCause());
        }

        MediaUtils.setMemoryCache();

        // Receives Wi-Fi state and connectivity broadcasts for the life of the process;
        // onTerminate unregisters it.
        mWifiReceiver = new WifiReceiver(getBaseContext());
        final IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(mWifiReceiver, mIntentFilter);
        Log.v(TAG, "onCreate EXIT");

    }

    /**
     * Returns versionName from the PackageInfo that PackageManager holds for this package.
     */
    private String getApplicationVersion() {
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    /**
     * The parent of the cache directory is the app's private data directory. Only its child named
     * files, the directory behind getFilesDir, is emptied, so preferences, databases and the cache
     * are left as they are.
     */
    private void clearApplicationData() {
        Log.v(TAG, "clearApplicationData");

        File cacheDirectory = getCacheDir();
        File applicationDirectory = new File(cacheDirectory.getParent());
        if (applicationDirectory.exists()) {
            Log.v(TAG, "applicationDirectory : " + applicationDirectory);
            String[] fileNames = applicationDirectory.list();
            for (String fileName : fileNames) {
                Log.v(TAG, "fileName : " + fileName);

                if (fileName.equals("files")) {
                    Log.v(TAG, "delete fileName : " + fileName);
                    deleteFile(new File(applicationDirectory, fileName));
                }
            }
        }
    }

    /**
     * Walks the tree depth-first, deleting each regular file with File.delete. Directories are
     * recursed into but never passed to delete themselves, so the directory structure remains. The
     * method returns true only if every file deletion succeeded; a null argument returns true.
     * Example: a.txt deleted and b.txt failing gives false, and a.txt stays deleted.
     */
    public static boolean deleteFile(File file) {
        boolean deletedAll = true;
        if (file != null) {
            if (file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call is evaluated first, so every child is still attempted
                    // after a failure. Once deletedAll turns false it stays false, because the
                    // condition also requires its current value.
                    if (deleteFile(new File(file, children[i])) && deletedAll) {
                        deletedAll = true;
                    } else {
                        deletedAll = false;
                    }
                }
            } else {
                deletedAll = file.delete();
            }
        }
        return deletedAll;
    }

    /**
     * Appends without clearing, so a second call adds each provider again. The Bluetooth provider
     * is added only when location permission was granted, and the DMR provider is added every
     * time.
     */
    public void createProviderList(boolean isLocationPermissionGranted) {
        if (isLocationPermissionGranted) {
            providerList.add(BTProvider.getInstance());
        }
        providerList.add(DMRProvider.getInstance());
    }

    /**
     * Returns the live list, so changes made by callers affect what this application holds.
     */
    public List<Provider> getProviderList() {
        return providerList;
    }

    public void setProviderList(ArrayList<Provider> providerList) {
        this.providerList = providerList;
    }

    /**
     * The TV state listener is initialized with the application context before the wrapper is
     * initialized with it. The wrapper is stored even when initialize returns false, and that
     * false result is passed back to the caller.
     */
    public boolean instantiateMultiMediaWrapper() {
        boolean result;
        mTVStateListener = TVStateListener.getInstance();
        mTVStateListener.initialize(getApplicationContext());
        mMultiMediaWrapper = MultiMediaWrapper.getInstance();
        result = mMultiMediaWrapper.initialize(mTVStateListener);
        if(!result) {
            Log.w(TAG, "MultiMediaWrapper initialize failed");
        }
        return result;
    }

    /**
     * Stores the playlist singleton obtained for the given activity; getMultiMediaPlaylist returns
     * null until this has been called.
     */
    public void instantiateMultiMediaPlaylist(Activity activity) {
        mMultiMediaPlaylist = MultiMediaPlaylist.getInstance(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        // Incremented on every creation, including re-creation after a configuration change, and
        // decremented in onActivityDestroyed.
        createdActivities++;

        // Runs only for the first live activity: it starts analytics, the GCM registration
        // service, the KPI sender and Crashlytics.
        if (createdActivities == 1) {
            // Initialize Analytics.
            analyticsManager.init();

            // Register the device for GCM.
            Intent startRegistration = new Intent(this, GCMRegistrationService.class);
            startService(startRegistration);

            setupVDBIKpiService();

            Fabric.with(this, new Crashlytics());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Restart the process if a restart was requested, e.g. after a language change.
        if (sharedPreferences.getShouldTriggerRebirth()) {
            // The flag is cleared before the restart, so the relaunched process does not restart
            // again.
            sharedPreferences.setShouldTriggerRebirth(false);
            // ProcessPhoenix ends this process and starts MainActivity in a fresh one.
            ProcessPhoenix.triggerRebirth(this, new Intent(this, MainActivity.class));
        }
    }

    /**
     * Runs for every activity resume, so moving between two activities sends one focus event for
     * each.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        //Smart Analytics
        analyticsManager.sendAppInFocusEvent();

        //KPI event
        StringBuffer temp = new StringBuffer();
        // Saved for the duration computed in onActivityStopped; the payload has the form t=<time>.
        appInFocusTime = kpiServiceLogSender.getCurrentDateTime();
        temp.append("t="+appInFocusTime);
        kpiServiceLogSender.sendLog(SmartViewConstants.KPI_EVENT.EVENT_APP_IN_FOCUS.id, SmartViewConstants.KPI_EVENT.EVENT_APP_IN_FOCUS.name, temp.toString());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        analyticsManager.sendAppPausedEvent();
    }

    /**
     * The payload has the form t=<time>;du=<duration>, with KpiService computing the duration from
     * the last resume time to now. When one activity opens another, the new one resumes before the
     * old one stops, so appInFocusTime may already belong to the incoming activity.
     */
    @Override
    public void onActivityStopped(Activity activity) {

        //Smart Analytics
        analyticsManager.sendAppLostFocusEvent();

        //KPI event
        StringBuffer temp = new StringBuffer();
        appLostFocusTime = kpiServiceLogSender.getCurrentDateTime();
        long duration = kpiServiceLogSender.getTotalTimeSpent(appInFocusTime, appLostFocusTime);
        temp.append("t="+appLostFocusTime+";");
        temp.append("du="+duration);
        kpiServiceLogSender.sendLog(SmartViewConstants.KPI_EVENT.EVENT_APP_LOST_FOCUS.id, SmartViewConstants.KPI_EVENT.EVENT_APP_LOST_FOCUS.name, temp.toString());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Pairs with the increment in onActivityCreated; after this reaches 0, the next created
        // activity repeats the first-activity start-up.
        createdActivities--;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android does not call onTerminate on production devices, so in practice the receiver
        // stays registered until the process dies.
        unregisterReceiver(mWifiReceiver);
    }

    public GamepadControlConnectionHelper getRemoteControlHelper() {
        return remoteControlHelper;
    }

    public KpiService getKpiServiceLogSender() {
        return kpiServiceLogSender;
    }

    public WifiReceiver getWifiReceiver() {
        return mWifiReceiver;
    }

    public CoachShown hasShownCoach() {
        return coachShown;
    }

    /**
     * From NO_COACH_SHOWN, or when the same value is set again, the new value is stored; any other
     * value turns the state into BOTH_COACH. Example: from NO_COACH_SHOWN, setting X stores X, and
     * setting X again keeps X. Setting any different value afterwards, even NO_COACH_SHOWN, gives
     * BOTH_COACH, and no later call can leave BOTH_COACH.
     */
    public void setHasShownCoach(CoachShown hasShownCoach) {
        if (coachShown == CoachShown.NO_COACH_SHOWN || coachShown == hasShownCoach){
            this.coachShown = hasShownCoach;
        }else {
            this.coachShown = CoachShown.BOTH_COACH;
        }
    }

    public boolean hasShownCollageCoach() {
        return hasShownCollageCoach;
    }

    public void setHasShownCollageCoach(boolean hasShownCollageCoach) {
        this.hasShownCollageCoach = hasShownCollageCoach;
    }

    public boolean hasShownCollageBrowserCoach() {
        return hasShownCollageBrowserCoach;
    }

    public void setHasShownCollageBrowserCoach(boolean hasShownCollageBrowserCoach) {
        this.hasShownCollageBrowserCoach = hasShownCollageBrowserCoach;
    }

    public boolean hasShownCollageImageCoach() {
        return hasShownCollageImageCoach;
    }

    public void setHasShownCollageImageCoach(boolean hasShownCollageImageCoach) {
        this.hasShownCollageImageCoach = hasShownCollageImageCoach;
    }

    public boolean hasShownCollageCropCoach() {
        return hasShownCollageCropCoach;
    }

    public void setHasShownCollageCropCoach(boolean hasShownCollageCropCoach) {
        this.hasShownCollageCropCoach = hasShownCollageCropCoach;
    }

    public boolean hasShownMatteCropCoach() {
        return hasShownMatteCropCoach;
    }

    public void setHasShownMatteCropCoach(boolean hasShownCollageCropCoach) {
        this.hasShownMatteCropCoach = hasShownCollageCropCoach;
    }

    public AnalyticsManager getAnalyticsManager() {
        return analyticsManager;
    }

    public BaseConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public DiscoveryManager getDiscoveryManager() {
        return discoveryManager;
    }

    public EdenDataManager getEdenDataManager() {
        return edenDataManager;
    }

    private void initManagers() {
        // DeviceManager is created before the others because the discovery, connection and data
        // managers each take it. providerList is still empty at this point in onCreate.
        analyticsManager = AnalyticsManager.getInstance();

        deviceManager = DeviceManager.getInstance();

        discoveryManager = DiscoveryManager.getInstance(deviceManager, providerList);
        connectionManager = BaseConnectionManager.getInstance(deviceManager);
        edenDataManager = EdenDataManager.getInstance(deviceManager);
    }

    public boolean isPoweredOffFromDifferentActivity() {
        // A shared flag that one activity sets for another to read; nothing in this class resets
        // it.
        return powerOffFromAnotherActivity;
    }

    public void setPowerOffFromDifferentActivity(boolean value) {
        this.powerOffFromAnotherActivity = value;
    }

    /**
     * Configures the KPI sender with the application context and service name, then loads its
     * configuration file on a new thread so start-up does not wait. The sendLog calls from the
     * resume callback that follows can therefore run before that thread has finished.
     */
    private void setupVDBIKpiService() {
        kpiServiceLogSender = kpiServiceLogSender.getInstance();
        kpiServiceLogSender.init(getApplicationContext(), SERVICENAME);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                kpiServiceLogSender.initConfigurationFile();
            }
        });
        thread.start();
    }

    public void setSearchInfo(SearchInfo searchInfo) {
        this.searchInfo = searchInfo;
    }

    public SearchInfo getSearchInfo() {
        return searchInfo;
    }

    public void setConnectedTVInfo() {
        // Marks the listener as handling a 2014 TV only when the connected device's model year
        // equals "2014" exactly. This requires instantiateMultiMediaWrapper to have set
        // mTVStateListener and a device to be connected.
        mTVStateListener.setIs2014TV(getDeviceManager().getConnectedDevice().getModelYear().equals("2014"));
    }

    /**
     * On a language change, flags a restart and exits the process.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Compares against the language stored in onCreate; other configuration changes, such as
        // rotation, go to the superclass.
        if (!sharedPreferences.getLastLanguage().equals(newConfig.locale.getLanguage())) {
            // The flag is persisted before exit, so onActivityStarted in the next process sees it
            // and triggers the restart; onCreate there records the new language.
            sharedPreferences.setShouldTriggerRebirth(true);
            System.exit(0);
            Runtime.getRuntime().exit(0);
        } else
            super.onConfigurationChanged(newConfig);
    }
}
