/*
 * Receives push messages and turns the ones that carry all the required fields into an
 * EdenNotification. It sends that notification as a local broadcast under NOTIFICATION_EVENT in
 * the "notification" extra, which is what EdenNotificationReceiver reads. The nested
 * EdenNotification class is the shared value type. It converts to and from JSON objects and loads
 * or replaces the list saved under "notifications" in the preferences passed in, so every JSON
 * field name here must match for saved lists to read back.
 */
package com.samsung.multiscreen.msf20.services;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.samsung.multiscreen.msf20.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends FirebaseMessagingService {
    public static final String NOTIFICATION_EVENT = "notification-event";

    /**
     * Immutable value passed between components as a Serializable intent extra and saved as JSON.
     */
    public static class EdenNotification implements Serializable {
        public final String imageURL;
        public final int imageResID;
        public final String appName;
        public final String episode;
        public final long time;
        public final String appURI;
        public final String appID;
        public final String appMetaName;
        public final String contentTitle;

        public EdenNotification(String imageURL, int imageResID, String appName, String episode, long time, String appURI, String appID, String appMetaName, String contentTitle) {
            this.imageURL = imageURL;
            this.imageResID = imageResID;
            this.appName = appName;
            this.episode = episode;
            this.time = time;
            this.appURI = appURI;
            this.appID = appID;
            this.appMetaName = appMetaName;
            this.contentTitle = contentTitle;
        }

        /**
         * Two notifications are equal when all fields except imageResID match. Each compared
         * String field must be non-null on this object.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof EdenNotification) {
                EdenNotification that = (EdenNotification)obj;
                return this.imageURL.equals(that.imageURL)
                    && this.appName.equals(that.appName)
                    && this.episode.equals(that.episode)
                    && this.time == that.time
                    && this.appURI.equals(that.appURI)
                    && this.appID.equals(that.appID)
                    && this.appMetaName.equals(that.appMetaName)
                    && this.contentTitle.equals(that.contentTitle);
            }
            return false;
        }

        /**
         * Any JSONException is only logged, and the object built so far is returned, so callers
         * always get a non-null object.
         */
        public static JSONObject toJSONObject(EdenNotification notification) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("imageURL", notification.imageURL);
                obj.put("imageResID", notification.imageResID);
                obj.put("appName", notification.appName);
                obj.put("episode", notification.episode);
                obj.put("time", notification.time);
                obj.put("appURI", notification.appURI);
                obj.put("appID", notification.appID);
                obj.put("appMetaName", notification.appMetaName);
                obj.put("contentTitle", notification.contentTitle);
            } catch (JSONException e) {
                Log.e(EdenNotification.class.toString(), "Error converting notification to json", e);
            }
            return obj;
        }

        /**
         * Every key is required. A missing or wrongly typed field throws, and
         * getStoredNotifications then skips that entry.
         */
        public static EdenNotification fromJSONObject(JSONObject obj) throws JSONException {
            String imageURL = obj.getString("imageURL");
            int imageResID = obj.getInt("imageResID");
            String appName = obj.getString("appName");
            String episode = obj.getString("episode");
            long time = obj.getLong("time");
            String appURI = obj.getString("appURI");
            String appID = obj.getString("appID");
            String appMetaName = obj.getString("appMetaName");
            String contentTitle = obj.getString("contentTitle");

            return new EdenNotification(imageURL, imageResID, appName, episode, time, appURI, appID, appMetaName, contentTitle);
        }

        /**
         * Entries that fail to parse are skipped and the rest keep their saved order. For example,
         * with [A, bad, C] saved, the method returns [A, C].
         */
        public static ArrayList<EdenNotification> getStoredNotifications(SharedPreferences sharedPref) {
            JSONArray notificationsJSON;
            try {
                notificationsJSON = new JSONArray(sharedPref.getString("notifications", "[]"));
            } catch (JSONException e) {
                notificationsJSON = new JSONArray();
                Log.e(GCMIntentService.class.toString(), "Could not parse notifications; defaulting to empty list", e);
            }

            ArrayList<EdenNotification> notifications = new ArrayList<>();
            for (int i = 0; i < notificationsJSON.length(); i++) {
                try {
                    notifications.add(EdenNotification.fromJSONObject(notificationsJSON.getJSONObject(i)));
                } catch (JSONException e) {
                    Log.e(GCMIntentService.class.toString(), "Could not parse notification; skipping", e);
                }
            }
            return notifications;
        }

        /**
         * Replaces the whole saved list with the given collection, in its iteration order. With
         * async set to true the write happens in the background through apply(); otherwise
         * commit() writes it before returning.
         */
        public static void storeNotifications(SharedPreferences sharedPref, Collection<EdenNotification> notifications, boolean async) {
            JSONArray notificationsJSON = new JSONArray();
            for (EdenNotification notification : notifications) {
                notificationsJSON.put(EdenNotification.toJSONObject(notification));
            }

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("notifications", notificationsJSON.toString());
            if (async) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage firebaseMessage) {
        Log.d(getClass().toString(), "Received a notification");

        // When notifications are disabled, the message is dropped here and is neither broadcast
        // nor stored.
        if (NotificationsUtils.isNotificationEnabled()) {
            Intent intent = new Intent(NOTIFICATION_EVENT);

            Map<String, String> data = firebaseMessage.getData();
            String icon = data.get("icon");
            String title = data.get("title");
            String message = data.get("message");
            String appUri = data.get("appUri");
            String appId = data.get("appId");
            String appName = data.get("appName");
            // All six data keys must be present. For example, a message without "appUri" is logged
            // and ignored.
            if (icon != null && title != null && message != null && appUri != null && appId != null && appName != null) {
                // Maps message fields into the notification. The icon becomes imageURL, the
                // message becomes episode, and the title becomes contentTitle. appName fills both
                // name fields, imageResID is 0, and time is the moment of receipt in milliseconds.
                intent.putExtra("notification", new EdenNotification(icon, 0, appName, message, new Date().getTime(), appUri, appId, appName, title));
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            } else {
                Log.e(getClass().toString(), "Received a notification with missing properties; ignoring");
            }
        }
    }
}
