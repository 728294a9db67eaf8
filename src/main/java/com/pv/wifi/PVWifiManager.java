/*
 * Tracks the device's wifi and network connectivity as a lazily created singleton, holds wifi and
 * multicast locks, and tells registered observers when connectivity or the connected network
 * changes. init stores the context, registers a broadcast receiver for connectivity, wifi-state
 * and supplicant intents, creates the locks and seeds the cached state from the active network.
 * close undoes the registration and the locks. The receiver compares each new NetworkInfo/WifiInfo
 * with the cached snapshot to pick the change to report, and notifyNetworkChanged updates the
 * cached SSID/BSSID, drops repeats and calls observers through mObservers.proxy(). Methods that
 * reach the context need init first: isWifiEnabled throws IllegalStateException, and the others
 * dereference a null context.
 */
package com.pv.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.pv.util.Log;
import com.pv.util.ObserverSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PVWifiManager {
    private static final String TAG = "PVWifiManager";
    /**
     * Placeholder BSSID meaning "no network"; disconnect paths store it, and isWifiConnected
     * treats it as not connected.
     */
    private static final String NO_NETWORK_BSSID = "--.--.--.--.--.--";
    private static PVWifiManager sInstance = null;

    private WifiManager.WifiLock mWifiLock = null;
    private WifiManager.MulticastLock mMulticastLock = null;
    private Context mContext = null;
    /**
     * Becomes true once the cached snapshot has been seeded: by init when a network is connected,
     * by setupWiFiBroadcastReceiver when wifi is disabled, or by the first wifi connectivity
     * broadcast. Until then the receiver only seeds state on a wifi event instead of comparing.
     */
    private boolean mWifiStateInitialized = false;
    /**
     * Last known connectivity; the receiver sends onNetworkConnection only when a broadcast
     * disagrees with this value.
     */
    private boolean mIsNetworkConnected = false;
    private BroadcastReceiver mWifiReceiver = null;

    /**
     * Previous snapshot used by the receiver to detect transitions; mWifiInfo is kept only while
     * the snapshot's state is CONNECTED, otherwise null.
     */
    private android.net.NetworkInfo mNetworkInfo = null;
    private WifiInfo mWifiInfo = null;
    /**
     * Values last reported to observers; used to suppress repeated events and, for the BSSID, to
     * find the matching scan result in isWifiSecure.
     */
    private String mNetworkSSID = "";
    private String mNetworkBSSID = NO_NETWORK_BSSID;

    /**
     * Observers are added and removed through getObservers; notifications go through its proxy().
     */
    private final ObserverSet<Observer> mObservers = new ObserverSet<>(Observer.class);

    public static PVWifiManager getInstance() {
        if (sInstance == null) {
            sInstance = new PVWifiManager();
        }

        return sInstance;
    }

    private PVWifiManager() {
        Log.d(TAG, "Singleton constructed.");
    }

    public interface Observer {
        public void onNetworkConnection(boolean connected);
        public void onNetworkChanged(String ssid, String bssid);
    }

    /**
     * Names a WifiManager state constant for logging; any other value, including
     * WIFI_STATE_UNKNOWN used as the default for a missing extra, gives "WIFI_STATE_UNKNOWN".
     */
    private static String getWifiStateString(int state) {
        String stateString;
        switch (state) {
            case (android.net.wifi.WifiManager.WIFI_STATE_DISABLING):
                stateString = "WIFI_STATE_DISABLING";
                break;
            case (android.net.wifi.WifiManager.WIFI_STATE_DISABLED):
                stateString = "WIFI_STATE_DISABLED";
                break;
            case (android.net.wifi.WifiManager.WIFI_STATE_ENABLING):
                stateString = "WIFI_STATE_ENABLING";
                break;
            case (android.net.wifi.WifiManager.WIFI_STATE_ENABLED):
                stateString = "WIFI_STATE_ENABLED";
                break;
            default:
                stateString = "WIFI_STATE_UNKNOWN";
        }
        return stateString;
    }

    /**
     * Works only while no context is stored, so repeated calls are ignored until close. mContext
     * must be set before setupWiFiBroadcastReceiver, which throws without it. When nothing is
     * connected, mWifiStateInitialized stays false unless wifi is disabled, and the first wifi
     * broadcast seeds the snapshot.
     */
    public void init(final Context context) {
        if (mContext == null) {
            Log.d(TAG, "Initializing.");

            mContext = context;

            setupWiFiBroadcastReceiver();
            createWifiLocks();

            android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            mIsNetworkConnected = (netInfo != null && netInfo.isConnected());

            if (mIsNetworkConnected) {
                Log.i(TAG, "Initializing network information");

                WifiInfo wifiInfo = getWifiInfo();

                mNetworkInfo = netInfo;
                // The active network may be of any type; the wifi info is cached only when that
                // network reports CONNECTED.
                mWifiInfo = netInfo.getState() != android.net.NetworkInfo.State.CONNECTED ? null : wifiInfo;
                if (mWifiInfo != null) {
                    mNetworkSSID = mWifiInfo.getSSID();
                    // getNetworkBSSID queries the live connection and falls back to configured
                    // networks and scan results when the BSSID is missing or all zeros.
                    mNetworkBSSID = getNetworkBSSID();
                }

                Log.i(TAG, "Initial wifi state set. State=" + mNetworkInfo);
                mWifiStateInitialized = true;
            }
        }
    }

    /**
     * Cached SSID/BSSID and mWifiStateInitialized are left as they are. The lock objects are kept
     * too, so a later init reuses them because createWifiLocks only creates missing ones.
     */
    public void close() {
        if (mContext != null) {
            Log.d(TAG, "Closing.");

            closeWiFiBroadcastReceiver();

            // release any wifi locks
            while (isWifiLockHeld()) {
                releaseWifiLock();
            }
            while (isMulticastLockHeld()) {
                releaseMulticastLock();
            }

            mContext = null;
        }
    }

    private void closeWiFiBroadcastReceiver() {
        if (mWifiReceiver != null) {
            Log.d(TAG, "Closing wifi broadcast receiver.");
            getContext().unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }
    }

    /**
     * False before init, when the lock has not been created yet.
     */
    public boolean isWifiLockHeld() {
        return mWifiLock != null && mWifiLock.isHeld();
    }

    public void releaseWifiLock() {
        if (isWifiLockHeld()) {
            Log.i(TAG, "Releasing wifi lock.");
            mWifiLock.release();
        }
    }

    public boolean isMulticastLockHeld() {
        return mMulticastLock != null && mMulticastLock.isHeld();
    }

    public void releaseMulticastLock() {
        if (isMulticastLockHeld()) {
            Log.i(TAG, "Releasing multicast lock.");
            mMulticastLock.release();
        }
    }

    private Context getContext() {
        return mContext;
    }

    /**
     * Needs a cached non-placeholder BSSID and enabled wifi. It looks for the scan result with
     * that BSSID and treats its capabilities as secure when they contain WEP or WPA; for example
     * "[WPA2-PSK-CCMP][ESS]" contains "WPA" and gives true. A matching open network, or non-empty
     * scans with no match, ends with false.
     */
    public boolean isWifiSecure() {
        if (isWifiConnected()) {
            android.net.wifi.WifiManager wifiMan = (android.net.wifi.WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> hotSpots = wifiMan.getScanResults();
            if (hotSpots != null) {
                if (!hotSpots.isEmpty()) {
                    for (ScanResult hotSpot : hotSpots) {
                        if (hotSpot.BSSID.equals(mNetworkBSSID)) {
                            Log.d(TAG, "hotSpot = " + hotSpot.toString());
                            if (hotSpot.capabilities.contains("WEP") || hotSpot.capabilities.contains("WPA")) {
                                Log.d(TAG, "WIFI connection is secure");
                                return true;
                            }
                            Log.d(TAG, "WIFI connection is not secure !!!");
                        }
                    }
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // no scan results: inspect the key of the currently used configuration instead
                    List<WifiConfiguration> wifiList = wifiMan.getConfiguredNetworks();
                    WifiConfiguration wifiConfiguration;
                    for (Iterator<WifiConfiguration> iter = wifiList.iterator(); iter.hasNext(); ){
                        wifiConfiguration = iter.next();
                        if (wifiConfiguration.status == WifiConfiguration.Status.CURRENT) {
                            String configKey = "";
                            // configKey is looked up by reflection as a public method. If it is
                            // absent or the call fails, configKey stays "" and the check returns
                            // false for this entry.
                            Class<? extends WifiConfiguration> aClass = wifiConfiguration.getClass();
                            Method configKeyMethod = null;
                            try {
                                configKeyMethod = aClass.getMethod("configKey");
                            } catch (NoSuchMethodException e) {
                                Log.e(TAG, "no such method");
                            }
                            if (configKeyMethod != null) {
                                try {
                                    configKey = (String) configKeyMethod.invoke(wifiConfiguration);
                                } catch (IllegalAccessException e) {
                                    Log.e(TAG, "illegal access");
                                } catch (InvocationTargetException e) {
                                    Log.e(TAG, "invocation target");
                                }
                            }
                            if (configKey.contains("WEP") || configKey.contains("WPA")) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The null check on the cached BSSID comes first, so a null BSSID returns false without
     * touching the context; otherwise isWifiEnabled throws before init.
     */
    public boolean isWifiConnected() {
        return mNetworkBSSID != null && isWifiEnabled() && !mNetworkBSSID.equals(NO_NETWORK_BSSID);
    }

    public boolean isWifiEnabled() {
        if (getContext() == null) {
            throw new IllegalStateException("PVWifiManager not initialized.");
        }

        android.net.wifi.WifiManager wifiMan = (android.net.wifi.WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiMan.getWifiState() == android.net.wifi.WifiManager.WIFI_STATE_ENABLED;
    }

    public String getNetworkSSID() {
        return mNetworkSSID;
    }

    /**
     * Reads the live connection rather than the cache and returns null when wifi is off or no
     * connection info exists. A null or all-zero BSSID is looked up by SSID, first in configured
     * networks, then in scan results; only the first match is taken, so with several access points
     * sharing an SSID, list order decides.
     */
    public String getNetworkBSSID() {
        String bssid = null;
        String ssid = null;

        WifiManager wifiMan = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiMan.isWifiEnabled()) {
            WifiInfo info = wifiMan.getConnectionInfo();
            if (info != null) {
                bssid = info.getBSSID();
                ssid = info.getSSID();
            }
            if (ssid != null) {
                // fall back to the configured networks, then to the scan results, for a missing BSSID
                if (bssid == null || bssid.matches("00:00:00:00:00:00")) {
                    List<WifiConfiguration> configurations = wifiMan.getConfiguredNetworks();
                    if (configurations != null) {
                        for (WifiConfiguration conf : configurations) {
                            // WifiInfo may give the SSID in quotes, e.g. "\"Home\"". It is
                            // stripped to Home and compared with conf.SSID both bare and
                            // re-quoted, since configurations may store either form. Stripping
                            // again on later iterations changes nothing.
                            ssid = ssid.replaceAll("\"", "");
                            if (TextUtils.equals(ssid, conf.SSID) || TextUtils.equals("\"" + ssid + "\"", conf.SSID)) {
                                bssid = conf.BSSID;
                                break;
                            }
                        }
                    }
                }
                // Runs again if the configured network had no BSSID, e.g. conf.BSSID null. Scan
                // results are compared with the bare SSID only.
                if (bssid == null || bssid.matches("00:00:00:00:00:00")) {
                    List<ScanResult> results = getScanResults();
                    if (results != null) {
                        for (ScanResult res : results) {
                            ssid = ssid.replaceAll("\"", "");
                            if (TextUtils.equals(ssid, res.SSID)) {
                                bssid = res.BSSID;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return bssid;
    }

    private List<ScanResult> getScanResults(){
        WifiManager wifiMan = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiMan.getScanResults();
    }

    /**
     * Returns the live observer set itself, so callers register and unregister by adding and
     * removing.
     */
    public Set<Observer> getObservers() {
        return mObservers;
    }

    /**
     * Requires init's context. Both locks are reference counted, so every acquire needs its own
     * release. WIFI_MODE_FULL keeps the wifi radio active and the multicast lock lets multicast
     * packets through, each only while held.
     */
    private void createWifiLocks() {
        android.net.wifi.WifiManager wifiMan = (android.net.wifi.WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        if (mWifiLock == null) {
            Log.d(TAG, "Creating wifi lock.");
            mWifiLock = wifiMan.createWifiLock(WifiManager.WIFI_MODE_FULL, "PVWifiManager");
            mWifiLock.setReferenceCounted(true);
        }

        if (mMulticastLock == null) {
            Log.d(TAG, "Creating multicast lock.");
            mMulticastLock = wifiMan.createMulticastLock("PVWifiManager");
            mMulticastLock.setReferenceCounted(true);
        }
    }

    /**
     * Acquires only when not held, so repeated calls do not stack counts. Before init the lock is
     * null and the call does nothing.
     */
    public void acquireWifiLock() {
        if (mWifiLock != null && !mWifiLock.isHeld()) {
            Log.i(TAG, "Acquiring wifi lock.");
            mWifiLock.acquire();
        }
    }

    /**
     * Same single-count rule as acquireWifiLock.
     */
    public void acquireMulticastLock() {
        if (mMulticastLock != null && !mMulticastLock.isHeld()) {
            Log.i(TAG, "Acquiring multicast lock.");
            mMulticastLock.acquire();
        }
    }

    /**
     * The receiver object is built once, but registration runs on every call; init's mContext
     * guard and close's unregistering keep it to one registration per init/close cycle.
     */
    private void setupWiFiBroadcastReceiver() {
        if (getContext() == null) {
            throw new IllegalStateException("PVWifiManager not initialized.");
        }

        if (mWifiReceiver == null) {
            Log.d(TAG, "Setting up Wifi broadcast receiver.");
            mWifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Any exception, including one from a null action, is logged and swallowed so
                    // one bad broadcast does not escape onReceive.
                    try {
                        if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {

                            Log.d(TAG, "Connectivity action received: " + intent.getAction());

                            android.net.ConnectivityManager connectivityManager =
                                    (android.net.ConnectivityManager) context.getSystemService(
                                            Context.CONNECTIVITY_SERVICE);
                            android.net.NetworkInfo netInfo =
                                    connectivityManager.getActiveNetworkInfo();

                            Bundle b = intent.getExtras();

                            // Reports loss when the broadcast flags no connectivity while
                            // connected was last known, and gain when an active network exists
                            // while disconnected was last known. After a gain the flag takes
                            // netInfo.isConnected(), so it may stay false after the true
                            // notification.
                            if (b != null && mIsNetworkConnected
                                    && b.containsKey(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY) && b.getBoolean(android.net.ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
                                notifyNetworkConnectivityChanged(false);
                                mIsNetworkConnected = false;
                            } else if (netInfo != null && !mIsNetworkConnected) {
                                notifyNetworkConnectivityChanged(true);
                                mIsNetworkConnected = netInfo.isConnected();
                            }

                            // Only an active wifi network is examined. While another network type
                            // is active, wifi transitions are not compared here.
                            if (netInfo != null && netInfo.getType()
                                    == android.net.ConnectivityManager.TYPE_WIFI) {

                                Log.d(TAG, "WiFi networking change: " + netInfo);

                                WifiInfo wifiInfo = getWifiInfo();

                                Log.d(TAG, "Current WiFi state: " + wifiInfo);

                                // First wifi event: the snapshot is seeded and observers are told
                                // only if the network is already CONNECTED.
                                if (!mWifiStateInitialized) {
                                    mNetworkInfo = netInfo;
                                    mWifiInfo = netInfo.getState() != android.net.NetworkInfo.State.CONNECTED ? null : wifiInfo;
                                    if (mWifiInfo != null) {
                                        notifyNetworkChanged(mWifiInfo.getSSID(), getNetworkBSSID());
                                    }

                                    Log.i(TAG, "Initial wifi state set. State=" + mNetworkInfo);
                                    mWifiStateInitialized = true;
                                } else {
                                    // Three transitions are reported. CONNECTED "A" to CONNECTED
                                    // "B" is a switch, none or DISCONNECTED to CONNECTED is a new
                                    // connection, and CONNECTED to DISCONNECTED is a disconnect.
                                    // Anything else, such as CONNECTED to CONNECTED with the same
                                    // SSID or CONNECTING states, is ignored.
                                    if (mNetworkInfo != null && mNetworkInfo.getState() == android.net.NetworkInfo.State.CONNECTED
                                            && netInfo.getState() == android.net.NetworkInfo.State.CONNECTED
                                            && mWifiInfo != null && wifiInfo != null
                                            && !mWifiInfo.getSSID().equals(wifiInfo.getSSID())) {

                                        // switched to different network without disconnecting
                                        Log.i(TAG, "WiFi switched from network " + mWifiInfo.getSSID() + " to network " + wifiInfo.getSSID() + ".");
                                        // The raw BSSID is passed on; notifyNetworkChanged
                                        // replaces an all-zero value with a live lookup.
                                        notifyNetworkChanged(wifiInfo.getSSID(), wifiInfo.getBSSID());
                                    } else if ((mNetworkInfo == null || mNetworkInfo.getState() == android.net.NetworkInfo.State.DISCONNECTED)
                                            && netInfo.getState() == android.net.NetworkInfo.State.CONNECTED && wifiInfo != null) {

                                        // connected to a network after disconnected
                                        Log.i(TAG, "WiFi connected to network " + wifiInfo.getSSID() + " after having no connection.");
                                        notifyNetworkChanged(wifiInfo.getSSID(), wifiInfo.getBSSID());
                                    } else if (mNetworkInfo != null && mNetworkInfo.getState()
                                            == android.net.NetworkInfo.State.CONNECTED
                                            && netInfo.getState()
                                            == android.net.NetworkInfo.State.DISCONNECTED && wifiInfo != null) {

                                        // disconnected from a previous network.
                                        Log.i(TAG, "WiFi disconnected from network " + ((mWifiInfo != null) ? mWifiInfo.getSSID() : null) + ".");
                                        notifyNetworkChanged("", NO_NETWORK_BSSID);
                                    } else {
                                        Log.d(TAG, "WiFi network transition ignored.");
                                    }


                                    // The snapshot is replaced after every wifi event, whichever
                                    // branch ran, so the next broadcast is compared with the
                                    // latest state.
                                    mNetworkInfo = netInfo;
                                    mWifiInfo = netInfo.getState() != android.net.NetworkInfo.State.CONNECTED ? null : wifiInfo;
                                }
                            } else {
                                // other kinds of networking changes are ignored here
                                Log.d(TAG, "Connectivity action ignored.");
                            }
                        } else if (intent.getAction().equals(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                            // Both extras default to WIFI_STATE_UNKNOWN when missing, which
                            // matches neither branch below.
                            int wifiState = intent.getIntExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, android.net.wifi.WifiManager.WIFI_STATE_UNKNOWN);
                            int oldState = intent.getIntExtra(android.net.wifi.WifiManager.EXTRA_PREVIOUS_WIFI_STATE, android.net.wifi.WifiManager.WIFI_STATE_UNKNOWN);


                            Log.i(TAG, "WiFi state changed from " + getWifiStateString(oldState) + " to " + getWifiStateString(wifiState) + '.');

                            WifiInfo wifiInfo = getWifiInfo();

                            Log.d(TAG, "Current WiFi state: " + wifiInfo);

                            // On ENABLED the current connection info is reported even if it is not
                            // connected yet, and values equal to the cache are dropped in
                            // notifyNetworkChanged. On DISABLED the snapshot is cleared, so the
                            // next CONNECTED wifi broadcast counts as a connection after none.
                            if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                                // connected to a network after disconnected
                                Log.i(TAG, "WiFi connected to network " + ((wifiInfo != null) ? wifiInfo.getSSID() : null) + " after having no connection.");
                                notifyNetworkChanged((wifiInfo != null) ? wifiInfo.getSSID() : null, (wifiInfo != null) ? wifiInfo.getBSSID() : null);
                            } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                                // a disconnect event
                                Log.i(TAG, "WiFi disconnected from network " + ((wifiInfo != null) ? wifiInfo.getSSID() : null) + '.');
                                notifyNetworkChanged("", NO_NETWORK_BSSID);
                                mNetworkInfo = null;
                                mWifiInfo = null;
                            }
                        } else if (intent.getAction().equals(android.net.wifi.WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
                            // Supplicant events are only logged; they change no state and notify
                            // no one.
                            boolean connected = intent.getBooleanExtra(android.net.wifi.WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);

                            Log.i(TAG, "WiFi supplicant connection changed: " + connected);
                            Log.d(TAG, "Current WiFi state: " + getWifiInfo());
                        } else if (intent.getAction().equals(android.net.wifi.WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                            SupplicantState state = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NEW_STATE);

                            Log.i(TAG, "WiFi supplicant state changed: " + state);
                            Log.d(TAG, "Current WiFi state: " + getWifiInfo());
                        }
                    }
                    catch (Throwable tr) {
                        Log.e(TAG, "Error receiving connectivity action: " + tr, tr);
                    }
                }
            };
        }

        // register for connectivity change events
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(android.net.wifi.WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        intentFilter.addAction(android.net.wifi.WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        getContext().registerReceiver(mWifiReceiver, intentFilter);

        // With wifi off at registration there is nothing to seed, so the state counts as
        // initialized. The first wifi broadcast then meets a null snapshot and is reported as a
        // new connection.
        if (!isWifiEnabled()) {
            Log.w(TAG, "Wifi is disabled.");
            Log.d(TAG, "Current WiFi state: " + getWifiInfo());
            mWifiStateInitialized = true;
        }
    }

    // current connection info, or null if the wifi service is unavailable
    private WifiInfo getWifiInfo() {
        android.net.wifi.WifiManager wifiMan = (android.net.wifi.WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        return wifiMan != null ? wifiMan.getConnectionInfo() : null;
    }

    // We've detected a network or network connection change
    private void notifyNetworkChanged(String ssid, String bssid) {

        // An all-zero BSSID is swapped for the live value from getNetworkBSSID, which may still be
        // null or zeros.
        if("00:00:00:00:00:00".equals(bssid)) {
            bssid = getNetworkBSSID();
            Log.w(TAG, "Detected that BSSID was not valid and obtained the correct value " + bssid);
        }

        // An event is dropped only when both values equal the cached ones, e.g. a
        // WIFI_STATE_ENABLED broadcast for the same SSID and BSSID already reported. A null cached
        // SSID or BSSID never suppresses.
        if (mNetworkSSID != null && mNetworkSSID.equals(ssid) && mNetworkBSSID != null && mNetworkBSSID.equals(bssid)) {
            Log.i(TAG, "Suppressing network change event as network state did not really change");
            return;
        }

        // The cache is updated before observers run, so an observer calling getNetworkSSID sees
        // the new value.
        mNetworkSSID = ssid;
        mNetworkBSSID = bssid;

        // send observer call
        Log.i(TAG, "Notifying observers that network changed to \"" + ssid + "\" (" + bssid + ")");
        mObservers.proxy().onNetworkChanged(mNetworkSSID, mNetworkBSSID);
    }

    /**
     * No duplicate check here; the receiver gates these calls with mIsNetworkConnected.
     */
    private void notifyNetworkConnectivityChanged(boolean isConnected) {
        Log.i(TAG, "Notifying observers that the network is " + (isConnected ? "connected" : "disconnected"));
        mObservers.proxy().onNetworkConnection(isConnected);
    }
}
