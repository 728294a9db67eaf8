/*
 * Broadcast receiver that runs CertificateHelper.checkCertificates on every broadcast delivered to
 * it and writes an info log line only when that call returns true. The intent's action and extras
 * are ignored.
 */
package com.samsung.multiscreen.msf20;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.CertificateHelper;
import com.samsung.multiscreen.msf20.utils.Log;

public class OnAppUpgradeReceiver extends BroadcastReceiver {

    private static final String TAG = "OnAppUpgradeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (CertificateHelper.checkCertificates()) {
            Log.i(TAG, "onReceive: Cleaned up old certs");
        }
    }
}
