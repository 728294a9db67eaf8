/*
 * Shows the stored notification list and lets the user launch, swipe away or clear entries.
 * Entries live in the "eden_notifications" shared preferences. populateNotifications copies them
 * into one shared notifications list, and the adapter, the swipe callback and the live receiver
 * all change that same list, each followed by a matching adapter notify call. When notifications
 * are disabled, a permission view with a button to the app's system settings replaces the list,
 * and init runs later in onResume once they are enabled. While the activity is resumed, a local
 * "notification-event" receiver inserts new entries at the top. Tapping an entry launches its
 * content on the connected device.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.eden.EdenNotificationAdapter;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.services.GCMIntentService.EdenNotification;
import com.samsung.multiscreen.msf20.services.NotificationsUtils;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class EdenNotificationActivity extends BaseActivity
{
    private static final String TAG = EdenNotificationActivity.class.getSimpleName();
    /**
     * Bottom spacing under each list row, used by ItemDecoration. It is resolved once, when the
     * class is loaded.
     */
    private static final int MARGIN = ResourceUtils.getDimension(R.dimen.dimen_5dp_w);

    /**
     * Backing list shared by reference with the adapter, NotificationReceiver and
     * DismissTouchCallback. It is cleared and refilled, never replaced, so all of them keep
     * pointing at the same object.
     */
    private final ArrayList<EdenNotification> notifications = new ArrayList<>();
    private RecyclerView recyclerView = null;
    private TextView clearAll = null;
    private TextView noNotifications = null;
    private LinearLayout notificationsLayout = null;
    /**
     * Set by init. It stops onResume from adding a second decoration, touch helper and set of
     * listeners after onCreate has already set the screen up.
     */
    private boolean initialized = false;
    private EdenNotificationAdapter.OnClickCallback onClickCallback;
    /**
     * Stays null until init runs, so onResume registers no receiver while notifications are
     * disabled.
     */
    private NotificationReceiver notificationReceiver;
    AnalyticsManager analyticsManager;
    DeviceManager deviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceManager = DeviceManager.getInstance();
        analyticsManager = AnalyticsManager.getInstance();
        setContentView(R.layout.eden_notification);

        clearAll = (TextView) findViewById(R.id.clear_all_notifications);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        noNotifications = (TextView) findViewById(R.id.no_notifications);
        notificationsLayout = (LinearLayout) findViewById(R.id.notifications);

        View backButton = findViewById(R.id.back_button);
        assert backButton != null;

        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        if (NotificationsUtils.isNotificationEnabled() == false) {
            // Dont need to show notifications.
            notificationsLayout.setVisibility(View.GONE);

            // Show the permission view to the user.
            ((RelativeLayout) findViewById(R.id.rl_permission_deny)).setVisibility(View.VISIBLE);
            Button appSettings = (Button) findViewById(R.id.button_goto_app_settings);
            appSettings.setText(R.string.MAPP_SID_ENABLE_NOTIFICATIONS);
            // Removing the transformation method shows the label as written, instead of a
            // transformed form such as the theme's all-caps button text.
            appSettings.setTransformationMethod(null);
            appSettings.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startAppInfoActivity();
                        }
                    });
            ((TextView) findViewById(R.id.title)).setText(R.string.MAPP_SID_ALLOW_ACCESS_NOTIFICATIONS);
            ((TextView) findViewById(R.id.message)).setText(R.string.MAPP_SID_ALLOW_SEND_WEEKLY_SUGGEST_CONTENT);
        } else {
            // When notifications are enabled, the list is set up and filled right away. onResume
            // then reloads it once more.
            init();
            populateNotifications();
        }
    }

    /**
     * Must run before populateNotifications, because the adapter is built with onClickCallback,
     * which is only assigned here. The initialized flag keeps this to one run per activity
     * instance.
     */
    private void init()
    {
        initialized = true;

        ((RelativeLayout) findViewById(R.id.rl_permission_deny)).setVisibility(View.GONE);
        notificationsLayout.setVisibility(View.VISIBLE);

        recyclerView.addItemDecoration(new ItemDecoration());

        LinearLayoutManager layout = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layout);

        // Set up dismiss support for the items
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(
                new DismissTouchCallback(recyclerView, notifications,
                        new DismissTouchCallback.ItemDeletedCallback() {
                            // The swipe has already removed the entry from the in-memory list.
                            // This removes only the first stored entry equal to it, so a duplicate
                            // keeps its other copies. It then writes the list back and updates the
                            // label from the stored count.
                            @Override
                            public void onItemDeleted(int index, EdenNotification notification)
                            {
                                // Update the shared preferences
                                SharedPreferences sharedPref
                                        = getSharedPreferences("eden_notifications", Context.MODE_PRIVATE);
                                ArrayList<EdenNotification> storedNotifications = EdenNotification.getStoredNotifications(sharedPref);
                                Iterator<EdenNotification> storedIterator = storedNotifications.iterator();
                                while (storedIterator.hasNext()) {
                                    EdenNotification next = storedIterator.next();
                                    if (next.equals(notification)) {
                                        storedIterator.remove();
                                        break;
                                    }
                                }

                                EdenNotification.storeNotifications(sharedPref, storedNotifications, true);
                                updateClearAllLabel(storedNotifications.size());
                            }
                        }));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Builds an EdenTile from the tapped notification's title, app ID, app name and URI, and
        // asks the connected device's EdenProvider to launch it. Haptic feedback, the KPI log and
        // the analytics event happen only on that path. With no connection or no provider, the tap
        // is only logged.
        onClickCallback = new EdenNotificationAdapter.OnClickCallback() {
            @Override
            public void onClick(int itemIndex, View view)
            {
                EdenNotification notification = notifications.get(itemIndex);

                if (deviceManager.isConnected() == true) {
                    // Launch the content on the connected device.
                    Device device = deviceManager.getConnectedDevice();
                    EdenProvider provider = device.getProvider(EdenProvider.class);
                    if (provider != null) {

                        // Need to create an EdenTile in order to launch the content.
                        EdenTile tile = new EdenTile();
                        tile.setTitle(notification.contentTitle);
                        tile.setDeepLinkAppId(notification.appID);
                        tile.setAppName(notification.appMetaName);
                        tile.setActionPlayUrl(notification.appURI);

                        provider.launchEdenContent(tile, false);

                        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

                        KpiService kpiService = KpiService.getInstance();
                        // The KPI payload has the form "app=<appID>;t=<time>". For example, app ID
                        // 123 gives "app=123;t=" followed by kpiService's current date-time
                        // string.
                        StringBuffer temp = new StringBuffer();
                        temp.append("app=" + notification.appID + ";");
                        temp.append("t=" + kpiService.getCurrentDateTime());

                        kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_NOTIFICATION_LAUNCH.id,
                                SmartViewConstants.KPI_EVENT.EVENT_NOTIFICATION_LAUNCH.name, temp.toString());
                        analyticsManager.sendNotificationLaunchEvent(notification.appID,
                                                                        notification.appMetaName, notification.appURI, notification.contentTitle);

                        Log.d(TAG, "Launching related notification content on TV");
                    } else {
                        Log.e(TAG, "No useful provider associated with device");
                    }
                } else {
                    Log.e(TAG, "Device was not connected");
                }
            }
        };

        assert clearAll != null;
        clearAll.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences sharedPref
                                = getSharedPreferences("eden_notifications", Context.MODE_PRIVATE);
                        // Clear all removes the whole stored "notifications" key. Then it empties
                        // the in-memory list.
                        sharedPref.edit().remove("notifications").apply();

                        // The count is read before clearing so the removed range matches what the
                        // adapter showed. For example, 4 entries give notifyItemRangeRemoved(0,
                        // 4).
                        int count = notifications.size();
                        notifications.clear();
                        recyclerView.getAdapter().notifyItemRangeRemoved(0, count);

                        updateClearAllLabel(0);
                    }
                });

        // The receiver shares this activity's list and RecyclerView, and it calls back into
        // updateClearAllLabel.
        notificationReceiver = new NotificationReceiver(notifications, recyclerView, this);
    }

    private void startAppInfoActivity()
    {
        // Opens the system app-details screen for this package, where notifications can be turned
        // on. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the
        // recents list once the user leaves it.
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    /**
     * A count of 0 greys out Clear all and fades the empty-state text in from alpha 0 to 1 over
     * 2000 ms. Any other count restores the Clear all color and hides the text with INVISIBLE,
     * which keeps its layout space.
     */
    private void updateClearAllLabel(int numNotifications)
    {
        if (numNotifications == 0) {
            clearAll.setTextColor(ContextCompat.getColor(this, R.color.notification_clear_all_disabled));
            noNotifications.clearAnimation();
            noNotifications.setAlpha(0f);
            noNotifications.setVisibility(View.VISIBLE);
            noNotifications.animate().alpha(1.0f).setDuration(2000);
        } else {
            clearAll.setTextColor(ContextCompat.getColor(this, R.color.notifications_clear_all));
            noNotifications.clearAnimation();
            noNotifications.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Covers a user who comes back from system settings after turning notifications on. The
        // screen is set up here the first time they are found enabled.
        if (NotificationsUtils.isNotificationEnabled() && !initialized) {
            init();
        }

        if (initialized) {
            // Reload, since notifications stored while paused were not received here.
            populateNotifications();
        }

        // The receiver is registered only after init has created it.
        if (notificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver((notificationReceiver),
                    new IntentFilter("notification-event")
            );
        }
    }

    private void populateNotifications()
    {
        // Populate the data source for the Adapter
        SharedPreferences sharedPref
                = getSharedPreferences("eden_notifications", Context.MODE_PRIVATE);
        // Clearing and then adding keeps the shared list instance. A new adapter is attached on
        // every call, so all rows are bound again from the reloaded data.
        notifications.clear();
        notifications.addAll(EdenNotification.getStoredNotifications(sharedPref));

        // Specify an adapter
        RecyclerView.Adapter adapter = new EdenNotificationAdapter(notifications, onClickCallback);
        recyclerView.setAdapter(adapter);

        updateClearAllLabel(notifications.size());
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Unregistering here pairs with the registration in onResume. Entries that arrive while
        // the activity is paused are picked up by the reload in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
    }

    /**
     * Static nested receiver that holds the shared list, the RecyclerView and the activity through
     * explicit references passed in by init.
     */
    private static class NotificationReceiver extends BroadcastReceiver
    {
        private ArrayList<EdenNotification> notifications;
        private RecyclerView recycler;
        private EdenNotificationActivity activity;

        public NotificationReceiver(ArrayList<EdenNotification> notifications, RecyclerView recycler, EdenNotificationActivity activity)
        {
            this.notifications = notifications;
            this.recycler = recycler;
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Extract data included in the Intent
            EdenNotification notification = (EdenNotification)intent.getSerializableExtra("notification");
            // New entries go in at index 0, so the list stays newest first. The insert
            // notification keeps the adapter in step with the list.
            notifications.add(0, notification);
            recycler.getAdapter().notifyItemInserted(0);

            // Keep the list at the top if the top item was already showing.
            LinearLayoutManager layoutManager = (LinearLayoutManager)recycler.getLayoutManager();
            // If the user has scrolled down, the scroll position is left alone.
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                recycler.getLayoutManager().scrollToPosition(0);
            }

            activity.updateClearAllLabel(notifications.size());
        }
    }

    /**
     * Enables swiping left or right to dismiss a row. Drag is disabled: the drag directions are 0
     * and onMove refuses every move.
     */
    private static class DismissTouchCallback extends ItemTouchHelper.SimpleCallback
    {
        RecyclerView parent;
        ArrayList<EdenNotification> notifications;
        ItemDeletedCallback deleteCallback;

        public DismissTouchCallback(RecyclerView parent, ArrayList<EdenNotification> notifications, ItemDeletedCallback deleteCallback)
        {
            super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
            this.parent = parent;
            this.notifications = notifications;
            this.deleteCallback = deleteCallback;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
        {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir)
        {
            // The adapter position is read before the entry is removed. The same index and removed
            // object then go to the adapter notify call and to the storage callback.
            int index = viewHolder.getAdapterPosition();
            EdenNotification notification = notifications.remove(index);

            parent.removeView(viewHolder.itemView);
            parent.getAdapter().notifyItemRemoved(index);
            deleteCallback.onItemDeleted(index, notification);
        }

        public interface ItemDeletedCallback {
            void onItemDeleted(int index, EdenNotification notification);
        }
    }

    private static class ItemDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // Only the bottom edge gets spacing, so rows are separated by MARGIN and the first row
            // has none above it.
            outRect.bottom = MARGIN;
        }
    }
}
