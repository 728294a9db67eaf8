/*
 * Watches Wi-Fi broadcasts and tells every registered BaseActivity about Wi-Fi changes. The
 * activity list and the two flags are static, so all instances of the receiver share them. The
 * radio flag is first set by the constructor and updated on each broadcast. The "lost" callback
 * fires only when the radio goes from on to off. The disconnected callback fires only after a
 * connected state was seen. The connected callback fires for Wi-Fi networks only, passing the
 * SSID.
 */
package com.samsung.multiscreen.msf20.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class WifiReceiver extends BroadcastReceiver {
    public static final String CONNECTED = "Connected";
    public static final String DISCONNECTED = "DisConnected";

    private static final String TAG = WifiReceiver.class.getSimpleName();
    /**
     * Callers must pair addActivity with removeActivity. Otherwise an activity stays in this
     * static list and keeps getting callbacks.
     */
    private static List<BaseActivity> list = new ArrayList<BaseActivity>();
    /**
     * Set true for any connected network type. It gates the DISCONNECTED callback so that a
     * disconnect is reported once per connection.
     */
    private static boolean isConnected = false;
    /**
     * Remembers whether the Wi-Fi radio was on at the last check, so turning it off is reported
     * once and not on every later broadcast.
     */
    private static boolean radioOn = false;

    public static List<BaseActivity> getList() {
        return list;
    }

    public static void addActivity(BaseActivity act) {
        list.add(act);
    }
    public static void removeActivity(BaseActivity act) { list.remove(act);}

    public WifiReceiver(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        radioOn = wifi.isWifiEnabled();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // This extra is present on network-state broadcasts. It is null for other intents, and
        // then only the radio check below has any effect.
        NetworkInfo activeNetwork = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        Log.d(TAG, "Fground2Bground onReceive wifi onReceive");

        if (wifi.isWifiEnabled()) {
            Log.d(TAG, "Fground2Bground Have Wifi Connection");
            radioOn = true;
        }else {
            Log.d(TAG, "Fground2Bground Don't have Wifi Connection");
            // Example: the radio was on, and the first broadcast after the user switches Wi-Fi off
            // calls handleWifiConnectionLost. Later broadcasts find radioOn false and skip it.
            if (radioOn) {
                for(BaseActivity activity : list) {
                    activity.handleWifiConnectionLost();
                }
            }
            radioOn = false;
        }

        Log.d(TAG, "Fground2Bground activeNetwork = " + ((activeNetwork == null)?" null ":" not null, network state " + activeNetwork.getDetailedState()));

        if (activeNetwork != null && isConnected && NetworkInfo.DetailedState.DISCONNECTED == activeNetwork.getDetailedState()) {
            // WIFI is disconnected!!!
            Log.d(TAG, "Fground2Bground Wifi is disconnected!");
            isConnected = false;
            for(BaseActivity activity : list) {
                activity.wifiStateChanged(DISCONNECTED, ResourceUtils.getString(R.string.COM_WI_FI));
            }

        } else if (activeNetwork != null && NetworkInfo.DetailedState.CONNECTED == activeNetwork.getDetailedState()) {
            Log.d(TAG, "Fground2Bground Network is connected!");
            isConnected = true;

            // check if we have wifi or mobile connected
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // WIFI is fully connected!!
                String ssid = Util.getWifiName();
                // Only the log line depends on this check. Activities get the SSID even when it is
                // empty or the "unknown" placeholder.
                if (!ssid.isEmpty() && !ssid.contains(ResourceUtils.getString(R.string.unknown_ssid))) {
                    Log.d(TAG, "Fground2Bground Wifi on, connected with " + ssid);
                }else {
                    Log.d(TAG, "Fground2Bground Wifi on, not connected " + ssid);
                }
                for(BaseActivity activity : list) {
                    activity.wifiStateChanged(CONNECTED, ssid);
                }
          }
        }
    }


}
