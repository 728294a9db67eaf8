/*
 * Registers the device's messaging token with a push server and remembers what was registered.
 * register() sends a JSON PUT keyed by the device's Android ID. Only a 201 response saves the
 * token and the current time zone. onHandleIntent() compares those saved values with the current
 * state and calls register() again when the token is missing or the time zone has changed. Every
 * failure inside register() is logged and swallowed.
 */
package com.samsung.multiscreen.msf20.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.samsung.multiscreen.msf20.utils.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TimeZone;

import org.json.JSONObject;

public class GCMRegistrationService extends IntentService {
    public GCMRegistrationService() {
        super("GCMRegistrationService");
    }

    /**
     * Performs the network request on the thread that calls it. The listener service calls it
     * directly after clearing the saved token.
     */
    public static void register(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("eden_notifications", Context.MODE_PRIVATE);
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
            String token = instanceID.getToken();
            // Only whether the token exists is logged, never its value.
            Log.d(GCMRegistrationService.class.toString(), "New GCM Token: " + (token != null ? "present" : "null"));

            URL url = new URL("https://push.example/device/" + androidID);

            HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
            OutputStream out = null;

            try {
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("PUT");
                // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so the
                // body length need not be known ahead of time.
                urlConnection.setChunkedStreamingMode(0);

                out = new BufferedOutputStream(urlConnection.getOutputStream());

                JSONObject outJson = new JSONObject();
                // JSONObject.put with a null value removes the key, so a null token leaves "token"
                // out of the body.
                outJson.put("token", token);
                outJson.put("instanceId", instanceID.getId());
                outJson.put("timezone", TimeZone.getDefault().getID());
                outJson.put("deviceType", "android");
                outJson.put("deviceId", androidID);
                out.write(outJson.toString().getBytes());
                out.flush();
                out.close();

                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                // Only 201 counts as success. A 200 response, for example, is logged as a failure
                // and nothing is saved, so the next onHandleIntent tries again.
                if (responseCode != 201) {
                    InputStream errorStream = urlConnection.getErrorStream();
                    StringBuilder error = new StringBuilder();
                    if (errorStream != null) {
                        BufferedReader errorReader = new BufferedReader(new InputStreamReader(errorStream));
                        String line;
                        // Error lines are joined without separators and only logged.
                        while ((line = errorReader.readLine()) != null) {
                            error.append(line);
                        }
                    }

                    Log.e(GCMRegistrationService.class.toString(), "Error: " + error);
                    Log.e(GCMRegistrationService.class.toString(), "Request Failed " + responseCode);
                } else {
                    // Saving the time zone with the token lets onHandleIntent detect a time zone
                    // change later. A null token here clears the saved value, so a later check
                    // registers again.
                    sharedPref.edit().putString("token", token).commit();
                    sharedPref.edit().putString("timezone", TimeZone.getDefault().getID()).commit();
                }
            } finally {
                try {
                    urlConnection.disconnect();
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Covers URL, network and JSON errors alike. Nothing is saved, so the next check
            // triggers another attempt.
            Log.d(GCMRegistrationService.class.toString(), "Failed GCM registration", e);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("eden_notifications", Context.MODE_PRIVATE);
        String token = sharedPref.getString("token", null);
        // The default "" never matches a real time zone ID, so a device that has never registered
        // always registers.
        String tz = sharedPref.getString("timezone", "");
        Log.d(GCMRegistrationService.class.toString(), "Existing GCM Token: " + (token != null ? "present" : "null"));
        // For example, a saved "Europe/London" while the device now reports "America/New_York"
        // triggers registration even though a token is already saved.
        if (token == null || !tz.equals(TimeZone.getDefault().getID())) {
            register(this);
        }
    }
}
