/*
 * Holds one process-wide DownloadManager, created on first request and recreated once the held one
 * reports closed, through a static accessor synchronized on the class. The service binds nothing
 * and is not sticky. When its task is removed or the service is destroyed, it detaches the held
 * manager and closes it on a task posted through that manager's own postAsync.
 */
package com.pv.download;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.pv.util.Log;

import java.util.ArrayList;
import java.util.Map;

public abstract class AnyDownloadManagerService extends Service {
    private static final String TAG = "DownloadManagerService";
    /**
     * Guarded by the class lock, which the synchronized static accessor and closeDownloadManager
     * both hold.
     */
    private static DownloadManager downloadManager = null;

    @WorkerThread
    public static synchronized DownloadManager getDownloadManagerInstance(Application app,
                                                                          DownloadNotificationListener notificationListener,
                                                                          ArrayList<Map.Entry<String, DownloadManager.CategoryInfo>> downloadCategories) {
        if ((null == downloadManager) || downloadManager.isClosed()) {
            downloadManager = new DownloadManager(app, notificationListener, downloadCategories);
        }

        return downloadManager;
    }

    @Override
    @UiThread
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @UiThread
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
    }

    @Override
    @UiThread
    public int onStartCommand(Intent i, int flags, int startId) {
        Log.v(TAG, "onStartCommand i=" + i + ", flags = " + flags + ", startId=" + startId);
        // A null intent comes from a system restart of the service, and in that case it stops
        // itself.
        if (i == null) {
            Log.v(TAG, "Not starting sticky as the service was re-started with null intent");
            stopSelf();
        }

        // Do not restart the service automatically after it has been killed
        return START_NOT_STICKY;
    }

    @Override
    @UiThread
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG, "onTaskRemoved");

        closeDownloadManager();
    }

    private void closeDownloadManager() {
        synchronized (AnyDownloadManagerService.class) {
            if (downloadManager != null) {
                // The field is cleared at once, so the next accessor call builds a new manager
                // while the old one closes in its own posted task.
                downloadManager.postAsync(new DownloadManagerClose(downloadManager));
                downloadManager = null;
            }
        }
    }

    @Override
    @UiThread
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");

        closeDownloadManager();
    }

    private class DownloadManagerClose implements Runnable {
        private final DownloadManager mDownloadManager;

        DownloadManagerClose(DownloadManager dm) {
            mDownloadManager = dm;
        }

        @Override
        public void run() {
            if (mDownloadManager != null) {
                mDownloadManager.close();
            }
        }
    }
}
