/*
 * Service that, once created, runs in the foreground behind an ongoing notification. Tapping the
 * notification opens EdenForegroundActivity, which closes at once. onBind returns null, so the
 * service is driven by start requests and refuses every bind.
 */
package com.samsung.multiscreen.msf20.multimedia;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;

import com.samsung.multiscreen.msf20.R;

public class EdenForegroundService extends Service {
    /**
     * Notification id passed to startForeground; Android requires it to be non-zero.
     */
    public final static int FOREGROUNDSERVICE_ID = 1337;

    @Override
    public void onCreate() {
        super.onCreate();

        Intent notificationIntent = new Intent(this, EdenForegroundActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Notification builder;

        // Above API 23 the notification carries only the text; lower levels also get a fixed
        // "Smart View" title.
        if (Build.VERSION.SDK_INT > 23) {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentText(getResources().getText(R.string.MAPP_SID_SMART_VIEW_IS_RUNNING))
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_notify)
                    .setContentTitle("Smart View")
                    .setContentText(getResources().getText(R.string.MAPP_SID_SMART_VIEW_IS_RUNNING))
                    .setContentIntent(pendingIntent)
                    .build();
        }
        // Promotes the service to the foreground as soon as it is created, showing the
        // notification built above.
        startForeground(FOREGROUNDSERVICE_ID, builder);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
