/*
 * Stores each pushed notification that arrives in an intent and may also show it as a system
 * notification. The stored list is a JSON array in the "eden_notifications" preferences. The
 * newest entry is placed first, then the older entries follow in their saved order, and the whole
 * array is written back. A system notification that opens MainActivity is posted only when
 * notifications are enabled, but the entry is stored either way.
 */
package com.samsung.multiscreen.msf20.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.services.GCMIntentService.EdenNotification;
import com.samsung.multiscreen.msf20.services.NotificationsUtils;
import com.samsung.multiscreen.msf20.utils.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EdenNotificationReceiver extends BroadcastReceiver {

    /**
     * Counter used for system notification ids. It is static, so it starts again at 0 whenever the
     * process restarts.
     */
    private static int notificationID = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPref = context.getSharedPreferences("eden_notifications", Context.MODE_PRIVATE);
        // With nothing saved yet, the default "[]" parses to an empty list.
        String notificationsJSON = sharedPref.getString("notifications", "[]");
        JSONArray notifications;
        try {
            notifications = new JSONArray(notificationsJSON);
        } catch (JSONException e) {
            // A corrupt saved value is dropped rather than stopping the receiver, so older entries
            // are lost but the new one is still saved.
            Log.e(getClass().toString(), "Could not parse persisted notifications; resetting to empty list", e);
            notifications = new JSONArray();
        }

        // The extra key "notification" matches the key GCMIntentService uses when it broadcasts a
        // new EdenNotification.
        EdenNotification notification = (EdenNotification)intent.getSerializableExtra("notification");

        // Builds a new array to put the new entry first. For example, a saved [A, B] becomes [N,
        // A, B].
        JSONArray notificationsPrepended = new JSONArray();
        JSONObject jsonNotification = EdenNotification.toJSONObject(notification);
        notificationsPrepended.put(jsonNotification);

        for (int i = 0; i < notifications.length(); i++) {
            try {
                notificationsPrepended.put(notifications.get(i));
            } catch (JSONException e) {
                Log.e(getClass().toString(), "Could not parse persisted notification; removing", e);
            }
        }

        // apply() writes in the background, so the receiver returns without waiting for the disk.
        sharedPref.edit().putString("notifications", notificationsPrepended.toString()).apply();

        if (NotificationsUtils.isNotificationEnabled()) {
            Intent notificationIntent = new Intent(context, MainActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 and flags 0 reuse the same PendingIntent for each notification.
            // Together with the clear-top and single-top flags, tapping brings back an existing
            // MainActivity instead of stacking a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Notification systemNoti = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.notification_icon)
                    .setContentTitle(notification.appName)
                    .setContentText(notification.episode)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            // Post-increment gives each notification a new id during the process, so it does not
            // replace the one shown before it.
            int id = notificationID++;
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, systemNoti);
        }
    }
}
