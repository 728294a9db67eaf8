/*
 * Tracks from system broadcasts whether HDMI output and a Wi-Fi P2P connection are active. Each
 * receiver recomputes a boolean from the intents it handles and stores it. It calls the shared
 * ObserverStatusListener.statusChanged only when that value flips, so repeated identical
 * broadcasts stay silent, and listeners then read isActive. Neither receiver registers itself with
 * a Context.
 */
package com.pv.twonky.localrenderer.android.exo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.pv.util.Log;

/**
 * ExoPlayer Observers wrapper class
 */

public final class ExoLdmrObservers {

    private final static String TAG = ExoLdmrObservers.class.getSimpleName();

    /**
     * Two HDMI actions are handled because they carry state differently: an int "state" extra on
     * the first and a boolean one on the second.
     */
    public final static String HDMI_INTENT = "android.intent.action.HDMI_AUDIO_PLUG";
    public final static String HDMI_INTENT_2 = "android.intent.action.HDMI_PLUGGED";
    public final static String WifiP2PConnectionStateChangeAction = "android.net.wifi.p2p.CONNECTION_STATE_CHANGE";

    public interface ObserverStatusListener
    {
        void statusChanged();
    }

    /**
     * Hdmi broadcast Receiver
     */
    public static class HDMIBroadcastReceiver extends BroadcastReceiver {

        private ObserverStatusListener mListener = null;
        private boolean mHDMIPlugged;

        public boolean isActive()
        {
            return mHDMIPlugged;
        }

        public HDMIBroadcastReceiver(@NonNull ObserverStatusListener listener)
        {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            Log.v(TAG, "HDMIBroadcastReceiver: action received is = " + action);

            // Starts false, so an action other than the two HDMI ones counts as unplugged and can
            // flip a plugged state back to false.
            boolean result = false;

            if(action.compareTo(HDMI_INTENT) == 0)
            {
                // Only a state of exactly 1 counts as plugged; a missing extra defaults to 0.
                int state = intent.getIntExtra("state", 0);
                String name = intent.getStringExtra("name");
                Log.v(TAG, "HDMIBroadcastReceiver onReceive: state=" + state + " name=" + name);

                if (state == 1)
                {
                    Log.v(TAG, "HDMIBroadcastReceiver HDMI cable is plugged");
                    result = true;
                    // Runs before mHDMIPlugged is updated below, so it logs the previous state.
                    HDMISecurityCheck();
                }
                else
                {
                    Log.v(TAG, "HDMIBroadcastReceiver HDMI cable is un-plugged");
                }
            }
            else if (action.compareTo(HDMI_INTENT_2) == 0)
            {
                boolean state = intent.getBooleanExtra("state", false);
                Log.v(TAG, "HDMIBroadcastReceiver onReceive: state=" + state);

                if(state)
                {
                    Log.v(TAG, "HDMIBroadcastReceiver HDMI cable is plugged");
                    result = true;
                    HDMISecurityCheck();
                }
                else
                {
                    Log.v(TAG, "HDMIBroadcastReceiver HDMI cable is un-plugged");
                }
            }

            // Notifies only on a change; a second plug broadcast while already plugged does not
            // call the listener.
            if (result != mHDMIPlugged)
            {
                mHDMIPlugged = result;
                mListener.statusChanged();
            }
        }

        private void HDMISecurityCheck()
        {
            Log.i(TAG, "HDMI security check " + mHDMIPlugged);
        }
    }

    /**
     * Wifi P2P Broadcast Receiver
     */
    public static final class WifiP2PBroadcastReceiver extends BroadcastReceiver {
        private static final String WifiP2PExtraNetworkInfo = "networkInfo";
        private static final String WifiP2PType = "WIFI_P2P";

        private ObserverStatusListener mListener = null;
        private boolean mWifiP2PConnected;

        public final boolean isActive()
        {
            return mWifiP2PConnected;
        }

        public WifiP2PBroadcastReceiver(@NonNull ObserverStatusListener listener)
        {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Intents with any other action are ignored and leave the state untouched, unlike in
            // the HDMI receiver.
            if (null == intent) return;

            Log.v(TAG, "onReceive, intent=" + intent.toString());

            String action = intent.getAction();
            if (WifiP2PConnectionStateChangeAction.equals(action))
            {
                Log.v(TAG, "onReceive, WifiP2PConnectionStateChangeAction");

                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2PExtraNetworkInfo);

                boolean result = false;

                // Missing network info counts as disconnected.
                if (networkInfo != null)
                {
                    Log.v(TAG, "onReceive, WifiP2PConnectionStateChangeAction" + ", networkInfo:" + networkInfo.toString());

                    // Active only when the type name is exactly "WIFI_P2P" and the network is
                    // connected or still connecting.
                    result = WifiP2PType.equals(networkInfo.getTypeName()) && networkInfo.isConnectedOrConnecting();

                    // Logs before mWifiP2PConnected is updated below, so it shows the prior value.
                    logMirroringStatus();
                }

                if (result != mWifiP2PConnected)
                {
                    mWifiP2PConnected = result;
                    mListener.statusChanged();
                }
            }
        }

        private void logMirroringStatus()
        {
            Log.i(TAG, "MIRACAST mirroring status: " + mWifiP2PConnected);
        }
    }
}
