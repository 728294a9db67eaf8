/*
 * Runs whenever the messaging token is refreshed. It clears the saved token and registers the
 * device again with the new one.
 */
package com.samsung.multiscreen.msf20.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class GCMIDListenerService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("eden_notifications", Context.MODE_PRIVATE);
        // commit() removes the old token before registering. If registration then fails, the saved
        // token stays null and the next registration check tries again.
        sharedPref.edit().remove("token").commit();
        GCMRegistrationService.register(this);
    }
}
