/*
 * Keeps the shared state of the share component in one singleton that is created up front, and
 * drives its start-up and shutdown. initializeSmartViewShare sets up logging and stores the
 * context, device name and discovery listener. It then starts a service object, and only if that
 * succeeds builds the HTTP client, then the pairing service that uses it, then the app core
 * manager that reports discoveries back to the listener. The initialized flag gates
 * refreshDiscovery, checkExtraButtonSupport, stopSmartViewService and deInitializeSmartViewShare;
 * deinitializing clears it, so a later initialize builds everything again. The other fields are
 * plain holders that other code fills through setters.
 */
package com.samsung.smartview;

import android.content.Context;
import android.content.Intent;

import com.samsung.companion.CompanionContext;
import com.samsung.companion.ServiceRegistry;
import com.samsung.smartview.service.SmartViewService;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.msf.MSF2016TVService;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.service.pairing.api.SecurePairingApi;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.UtilsContextMaintainer;
import com.samsung.smartview.util.logging.CompanionAndroidHandler;
import com.samsung.smartview.util.logging.LoggingUtil;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.params.HttpParams;

public class SmartViewShare implements CompanionContext {
    private final String CLASS_NAME = SmartViewShare.class.getSimpleName();
    private final Logger logger = Logger.getLogger(SmartViewShare.class.getName());

    private static final String APPLICATION_NAME = "com.samsung.smartviewad";
    private final String HTTP_AGENT = "http.agent";

    /**
     * Built when the class loads, so getInstance never returns null and every caller shares this
     * one set of fields.
     */
    private static SmartViewShare smartViewShare = new SmartViewShare();

    private Context mContext;
    private IDeviceDiscoveryCallbacks mDeviceDiscoveryCallbacks;
    private AppCoreManager mAppCoreManager;
    private TVRemoconEventListener mTVRemoconEventListener;
    private TVINFO mTvInfo;
    private PairingInfo mPairingInfo;
    private String mDeviceName;
    private CompanionHttpClient httpClient;
    private CompanionPairingService companionPairingService;
    private TwonkyService mTwonkyService;
    /**
     * Static and never reassigned, so the same cache outlives a deinitialize and reinitialize
     * cycle.
     */
    private static AppCache mAppCache = new AppCache();
    private ServiceRegistry serviceRegistry;
    private MSF2016TVService msf2016TVService = null;

    /**
     * Set to true only after every setup step has run, and cleared first thing in
     * deInitializeSmartViewShare; methods that touch the app core or context check it first.
     */
    private boolean mIsInitialized = false;

    private SmartViewShare() {
        serviceRegistry = new ServiceRegistryImpl();
    }

    public static SmartViewShare getInstance() {
        return smartViewShare;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public TwonkyService getTwonkyService() {
        return mTwonkyService;
    }

    public void setTwonkyService(TwonkyService twonkyService) {
        mTwonkyService = twonkyService;
    }

    /**
     * Returns true when setup completes or has already been done, and false when any argument is
     * null or the service init fails. Repeat calls after success change nothing, including the
     * listener and the debug setting.
     */
    public boolean initializeSmartViewShare(Context context, String deviceName, IDeviceDiscoveryCallbacks listener, boolean disableDebugInfo) {
        logger.entering(CLASS_NAME ,"initializeSmartViewShare mIsInitialized " + mIsInitialized);

        boolean isSuccess = false;

        if (!mIsInitialized) {
            if (context != null && deviceName != null && listener != null) {
                // The flag is the inverse of the argument, so passing false turns debug logging
                // on.
                AppBuildConfig.DEBUG = !disableDebugInfo;
                LoggingUtil.resetRootHandler(new CompanionAndroidHandler());
                // In debug mode the root logger shows warnings and the application logger shows
                // everything; otherwise the root logger is silenced and the application logger
                // keeps only warnings.
                if (AppBuildConfig.DEBUG) {
                    Logger.getLogger("").setLevel(Level.WARNING);
                    Logger.getLogger(APPLICATION_NAME).setLevel(Level.ALL);
                }
                else {
                    Logger.getLogger("").setLevel(Level.OFF);
                    Logger.getLogger(APPLICATION_NAME).setLevel(Level.WARNING);
                }
                // Static helpers get the context before any service is built, because
                // setUpPairingService reads the device id through CompatibilityUtils.
                CompatibilityUtils.context = context;
                UtilsContextMaintainer.update(context);

                setContext(context);
                mDeviceName = deviceName;
                mDeviceDiscoveryCallbacks = listener;

                mTwonkyService = new TwonkyService(mContext);
                boolean twonkyServiceInitResult = mTwonkyService.init();

                // On failure the context, name and listener stay stored but the flag stays false,
                // so the caller gets false and a later call retries the whole setup.
                if (!twonkyServiceInitResult) {
                    logger.warning("TwonkyService init failed");
                }
                else {
                    // The order matters: the pairing service is handed the HTTP client, and the
                    // app core needs the stored context and listener.
                    setUpCompanionHttpClient();
                    setUpPairingService();
                    setUpAppCore();
                    mIsInitialized = true;
                    isSuccess = true;
                }
            }
            else {
                logger.warning("Required params not passed");
            }
        }
        else {
            // Already initialized counts as success without touching any state.
            isSuccess = true;
            logger.fine("initializeSmartViewShare already initialized, No Processing done, returning true");
        }

        logger.exiting(CLASS_NAME ,"initializeSmartViewShare mIsInitialized " + mIsInitialized);
        return isSuccess;
    }

    public Context getContext() {
        return mContext;
    }

  private void setContext(Context context) {
        this.mContext = context;
    }

    private void setUpAppCore() {
        logger.entering(CLASS_NAME, "setUpAppCore");
        mTVRemoconEventListener = new TVRemoconEventListener(mDeviceDiscoveryCallbacks);
        mAppCoreManager = new AppCoreManager(mContext, mTVRemoconEventListener);
        mAppCoreManager.initializeAppCore();
        logger.exiting(CLASS_NAME ,"setUpAppCore");
    }

    private void setUpCompanionHttpClient() {
        logger.exiting(CLASS_NAME, "setUpCompanionHttpClient");

        // The agent string may be null if the system property is not set, and it is passed on as
        // is.
        String userAgent = System.getProperty(HTTP_AGENT);
        logger.fine("userAgent " + userAgent);

        HttpParams httpParams = ApplicationProperties.getHttpClientParams();
        httpClient = new CompanionHttpClient(userAgent, httpParams);
        httpClient.enableCurlLogging();

        logger.exiting(CLASS_NAME, "setUpCompanionHttpClient");
    }

    private void setUpPairingService() {
        logger.entering(CLASS_NAME, "setUpPairingService");
        SecurePairingApi securePairingApi = new SecurePairingApi();
        securePairingApi.load();
        // Needs httpClient to exist already, so this must run after setUpCompanionHttpClient.
        companionPairingService = new CompanionPairingService(CompatibilityUtils.getDevice().getDeviceId(), "12345", securePairingApi, httpClient);
        logger.exiting(CLASS_NAME, "setUpPairingService");
    }

    public AppCoreManager getAppcoreManager() {
        return mAppCoreManager;
    }

    public TVINFO getTvInfo() {
        return mTvInfo;
    }

    public void setTvInfo(TVINFO mTvInfo) {
        this.mTvInfo = mTvInfo;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public MSF2016TVService getMSF2016TVService() {
        return msf2016TVService;
    }

    public void setMSF2016TVService(MSF2016TVService msf2016tvService) {
        msf2016TVService = msf2016tvService;
    }

    public CompanionHttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(CompanionHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public CompanionPairingService getCompanionPairingService() {
        return companionPairingService;
    }

    public void setCompanionPairingService(CompanionPairingService companionPairingService) {
        this.companionPairingService = companionPairingService;
    }

    public PairingInfo getPairingInfo() {
        return mPairingInfo;
    }

    public void setPairingInfo(PairingInfo pairingInfo) {
        mPairingInfo = pairingInfo;
    }

    public AppCache getAppCache() {
        return mAppCache;
    }

    /**
     * Before initialization mAppCoreManager is null, so the flag check keeps this from throwing
     * and only logs a warning.
     */
    public void refreshDiscovery() {
        if(mIsInitialized) {
            mAppCoreManager.refreshDiscovery();
        }
        else {
            logger.warning("refresh Discovery Aborted!!! mIsInitialized: " + mIsInitialized);
        }
    }

    public void deInitializeSmartViewShare() {
        logger.entering(CLASS_NAME ,"deInitializeSmartViewShare mIsInitialized " + mIsInitialized);
        if (mIsInitialized) {
            // The flag is cleared before teardown, so a second call does nothing even if a later
            // step throws. Fields are not nulled, so getters still return the old objects until
            // the next initialize replaces them.
            mIsInitialized = false;
            mAppCoreManager.deInitializeAppCore();
            MultiScreenController.getInstance().cancelCheckExtraButtonSupport();
            MultiScreenController.getInstance().resetEdenData();
            MultiScreenController.getInstance().resetService();
            mContext.stopService(new Intent(mContext, SmartViewService.class));

            // Close httpClient
            httpClient.close();
        }
        logger.exiting(CLASS_NAME ,"deInitializeSmartViewShare mIsInitialized " + mIsInitialized);


    }

    public boolean isSupportedTV(String version){
        return false;
    }

    public void checkExtraButtonSupport(IExtraButtonSupport capabilityMgrListener) {
        // Does nothing, and tells the listener nothing, unless the listener is present, setup has
        // completed, TV info was set through setTvInfo and its m_nModelYear is at least 5.
        if (capabilityMgrListener != null && mIsInitialized && mTvInfo != null && mTvInfo.m_nModelYear >= 5)
            MultiScreenController.getInstance().checkExtraButtonSupport(mContext, capabilityMgrListener);
    }

    public void stopSmartViewService() {
        logger.entering(CLASS_NAME ,"stopSmartViewService mIsInitialized " + mIsInitialized);

        // Stops only the bound service and keeps the flag set, unlike deInitializeSmartViewShare,
        // which also tears down the app core and the HTTP client.
        if (mIsInitialized)
            mContext.stopService(new Intent(mContext, SmartViewService.class));

        logger.exiting(CLASS_NAME, "stopSmartViewService");

    }
}
