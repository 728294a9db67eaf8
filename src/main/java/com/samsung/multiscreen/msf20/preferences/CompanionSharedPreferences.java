package com.samsung.multiscreen.msf20.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.multiscreen.msf20.kpi.ServiceInfo;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.service.pairing.PairingInfo;

import org.json.JSONException;

/**
 * The app's settings, kept in one SharedPreferences file under the keys of PreferencesParamNames:
 * the last connected and paired TV, the TVs' security tokens, the KPI service configuration and the
 * user's choices (track pad, coach screens, notices). A setting never written reads as null, or as
 * the default its getter names.
 */
public class CompanionSharedPreferences implements PreferencesParamNames {

    private static final String TAG = CompanionSharedPreferences.class.getSimpleName();

    private static final String PREFERENCES_NAME = CompanionSharedPreferences.class.getName();

    private static CompanionSharedPreferences instance;

    private final SharedPreferences preferences;

    private CompanionSharedPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CompanionSharedPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new CompanionSharedPreferences(context);
        }
        return instance;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getApplicationVersion() {
        return getString(APP_VERSION, null);
    }

    public void setApplicationVersion(String version) {
        putString(APP_VERSION, version);
    }

    /**
     * The language the app last started in; "" before the first start.
     */
    public String getLastLanguage() {
        return getString(LAST_LANGUAGE, "");
    }

    public void setLastLanguage(String language) {
        putString(LAST_LANGUAGE, language);
    }

    public boolean getShouldTriggerRebirth() {
        return getBoolean(REBIRTH, false);
    }

    public void setShouldTriggerRebirth(boolean shouldTriggerRebirth) {
        putBoolean(REBIRTH, shouldTriggerRebirth);
    }

    /**
     * The KPI service configuration last downloaded, or null.
     */
    public ServiceInfo getServiceInfo() {
        String json = getString(KPI_SERVICE_CONFIG, null);
        if (json == null) {
            return null;
        }
        try {
            return new ServiceInfo(json);
        } catch (JSONException e) {
            Log.e(TAG, "getServiceInfo: stored value unreadable");
            return null;
        }
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        putString(KPI_SERVICE_CONFIG, serviceInfo.toJsonString());
    }

    /**
     * The pairing of the last 2014/2015 TV paired by PIN, or null.
     */
    public PairingInfo getLastPairingInfo() {
        String json = getString(LAST_PAIRED_DEVICE_INFO, null);
        if (json == null) {
            return null;
        }
        try {
            return new PairingInfo(json);
        } catch (JSONException e) {
            Log.e(TAG, "getLastPairingInfo: stored value unreadable");
            return null;
        }
    }

    /**
     * Stores the pairing and its TV's UDN; null forgets both.
     */
    public void setLastPairingInfo(PairingInfo pairingInfo) {
        if (pairingInfo == null) {
            preferences.edit().remove(LAST_PAIRED_DEVICE_INFO).remove(LAST_PAIRED_DEVICE).apply();
        } else {
            preferences.edit().putString(LAST_PAIRED_DEVICE_INFO, pairingInfo.toJsonString())
                    .putString(LAST_PAIRED_DEVICE, pairingInfo.getUdn()).apply();
        }
    }

    public String getLastPairedUdn() {
        return getString(LAST_PAIRED_DEVICE, null);
    }

    public String getLastConnectedUdn() {
        return getString(LAST_CONNECTED_DEVICE_UDN, null);
    }

    public void setLastConnectedUdn(String udn) {
        putString(LAST_CONNECTED_DEVICE_UDN, udn);
    }

    public String getLastConnectedP2PMAC() {
        return getString(LAST_CONNECTED_DEVICE_P2PMAC, null);
    }

    public void setLastConnectedP2PMAC(String p2pMac) {
        putString(LAST_CONNECTED_DEVICE_P2PMAC, p2pMac);
    }

    public String getDeviceIp() {
        return getString(LAST_CONNECTED_DEVICE_IP, null);
    }

    public void setDeviceIp(String ip) {
        putString(LAST_CONNECTED_DEVICE_IP, ip);
    }

    public String getDeviceName() {
        return getString(LAST_CONNECTED_DEVICE_NAME, null);
    }

    public void setDeviceName(String name) {
        putString(LAST_CONNECTED_DEVICE_NAME, name);
    }

    public String getDeviceModel() {
        return getString(LAST_CONNECTED_DEVICE_MODEL, null);
    }

    public void setDeviceModel(String model) {
        putString(LAST_CONNECTED_DEVICE_MODEL, model);
    }

    /**
     * The last connected TV's TVINFO.m_nModelYear, as text, or null.
     */
    public String getDeviceYear() {
        return getString(LAST_CONNECTED_DEVICE_YEAR, null);
    }

    public void setDeviceYear(String year) {
        putString(LAST_CONNECTED_DEVICE_YEAR, year);
    }

    /**
     * The Wi-Fi network the app was on when it went to the background; "" before that.
     */
    public String getLastConnectedSSID() {
        return getString(LAST_CONNECTED_SSID, "");
    }

    public void setLastConnectedSSID(String ssid) {
        putString(LAST_CONNECTED_SSID, ssid);
    }

    /**
     * Keeps the security token a 2017 or newer TV gave this app, by the TV's P2P MAC.
     */
    public void saveTVToken(String id, String token) {
        putString(SECURITY_KEY + id, token);
    }

    /**
     * The token saved for the TV, or null.
     */
    public String getTVToken(String id) {
        return getString(SECURITY_KEY + id, null);
    }

    /**
     * Whether the remote shows the track pad rather than the directional pad; false at first.
     */
    public boolean getShowTrackPad() {
        return getBoolean(KEY_SHOW_TRACKPAD, false);
    }

    public void setShowTrackPad(boolean showTrackPad) {
        putBoolean(KEY_SHOW_TRACKPAD, showTrackPad);
    }

    /**
     * "portrait" or "landscape", or null before the first record.
     */
    public String getLastDeviceOrientation() {
        return getString(LAST_DEVICE_ORIENTATION, null);
    }

    public void setLastDeviceOrientation(String orientation) {
        putString(LAST_DEVICE_ORIENTATION, orientation);
    }

    /**
     * Whether the coach screen is to show; true until the user ticks "don't show again".
     */
    public boolean getShowCoach() {
        return getBoolean(SHOW_COACH, true);
    }

    public void setShowCoach(boolean showCoach) {
        putBoolean(SHOW_COACH, showCoach);
    }

    public boolean getShowCollageCoach() {
        return getBoolean(SHOW_COLLAGE_COACH, true);
    }

    public void setShowCollageCoach(boolean showCollageCoach) {
        putBoolean(SHOW_COLLAGE_COACH, showCollageCoach);
    }

    public boolean getShowCollageBrowserCoach() {
        return getBoolean(SHOW_COLLAGE_BROWSER_COACH, true);
    }

    public void setShowCollageBrowserCoach(boolean showCollageBrowserCoach) {
        putBoolean(SHOW_COLLAGE_BROWSER_COACH, showCollageBrowserCoach);
    }

    public boolean getShowCollageImageCoach() {
        return getBoolean(SHOW_COLLAGE_IMAGE_COACH, true);
    }

    public void setShowCollageImageCoach(boolean showCollageImageCoach) {
        putBoolean(SHOW_COLLAGE_IMAGE_COACH, showCollageImageCoach);
    }

    /**
     * Whether the art TV's notice is still to show; true until it has been shown.
     */
    public boolean getShowFrameNotification() {
        return getBoolean(SHOW_FRAME_NOTIFICATION, true);
    }

    public void setShowFrameNotification(boolean showFrameNotification) {
        putBoolean(SHOW_FRAME_NOTIFICATION, showFrameNotification);
    }

    /**
     * Whether the free-trial offer has been shown; false at first.
     */
    public boolean getShowSubscriptionFreeTrial() {
        return getBoolean(SHOW_SUBSCRIPTION_FREETRIAL, false);
    }

    public void setShowSubscriptionFreeTrial(boolean shown) {
        putBoolean(SHOW_SUBSCRIPTION_FREETRIAL, shown);
    }

    public boolean getHasShownSSOLoginPopup() {
        return getBoolean(HAS_SHOWN_SSO_LOGIN_POPUP, false);
    }

    public void setHasShownSSOLoginPopup(boolean shown) {
        putBoolean(HAS_SHOWN_SSO_LOGIN_POPUP, shown);
    }
}
