/*
 * Shows the devices held by the application's device manager in a dialog, lets the user pick one
 * to connect to, and reflects the phone's Wi-Fi state. onCreateView binds the views and builds the
 * adapter from the manager's found devices, and notifyChangeInFoundDevicesList later refills it
 * from the same source. checkShowList decides whether the list or the no-devices label is shown,
 * using the manager's list and the isWifiConnected flag that onResume and onWifiStateChanged
 * update. The refresh button clears the lists and restarts discovery and BLE scanning on a
 * background thread while a progress bar shows for a fixed time. The Wi-Fi controls open the
 * system settings, and the name label is updated on return.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.adapters.DeviceListAdapter;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.connection.ConnectionListener;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.SmartViewShare;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A fragment class handling events like event @onclick and showing devices which application finds.
 */
public class DeviceSelectFragment extends DialogFragment implements View.OnClickListener
{

    private static final String TAG = DeviceSelectFragment.class.getSimpleName();

    /**
     * Timeout to set Progress Bar Invisible while Discovery process goes on, But this doesn't signify that Discovery has Finished.
     */
    private static final int REFRESH_PROGRESS_BAR_TIMEOUT = 5000;

    /**
     * Instance to handle events.
     */
    private ConnectionListener connectionListener;

    /**
     * Instance to handle devices showing in a ListView.
     */
    private DeviceListAdapter foundDevicesListAdapter;

    /**
     * ListView showing devices which should be connected.
     */
    private ListView discoveredDevicesListView;

    /**
     * Label to show "Connect to Device".
     */
    private TextView600 connectToDeviceTextView;

    /**
     * Button to refresh list of devices.
     */
    private ImageButton mRefreshButton;

    /**
     * Progress bar shown while refresh of list of devices.
     */
    private ProgressBar mRefreshProgressBar;

    /**
     * Button to open the WIFI settings.
     */
    private ImageButton wifiButton;

    /**
     * TextView what kind of WIFI User has.
     */
    private TextView wifiNameLabel;

    /**
     * String identifying name of Wifi.
     */
    private String wifiName;

    /**
     * TextView showing that there is no device to connect.
     */
    private TextView tvNoDevicesLabel;

    /**
     * Label showing whether WIFI is connected or not.
     */
    private TextView400 wifiState;

    /**
     * RelativeLayout with the WIFI info, opens the WIFI settings when clicked.
     */
    private RelativeLayout deviceSelectWifiRelativeLayout;

    /**
     * To check if WIFI is connected
     */
    private boolean isWifiConnected = true;

    /**
     * No arguments Bundle is attached, so the instance carries no saved state of its own.
     */
    public static DeviceSelectFragment newInstance()
    {
        return new DeviceSelectFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // setStyle has to run here, before the dialog is created, for the untitled light theme to
        // take effect.
        int style = DialogFragment.STYLE_NO_TITLE;
        int theme = android.R.style.Theme_DeviceDefault_Light;

        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to its
        // container itself.
        View v = inflater.inflate(R.layout.fragment_device_select, container, false);
        wifiButton = (ImageButton) v.findViewById(R.id.wifi_button_view);
        wifiButton.setOnClickListener(this);
        wifiNameLabel = (TextView) v.findViewById((R.id.wifi_text_view));
        mRefreshButton = (ImageButton) v.findViewById(R.id.refresh_tv_list);
        mRefreshProgressBar = (ProgressBar) v.findViewById(R.id.refresh_progress_bar);

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SmartViewShare smartViewShare = SmartViewShare.getInstance();
                // Lists are cleared and discovery restarted only when SmartViewShare is
                // initialized, but the progress-bar swap below runs on every click either way.
                if (smartViewShare.isInitialized()) {

                    Log.d(TAG, "BLEScan foundDevicesListAdapter count " + foundDevicesListAdapter.getCount());
                    // The device manager is cleared as well as the adapter, because
                    // notifyChangeInFoundDevicesList refills the adapter from the manager's list
                    // and would otherwise bring old entries back.
                    SmartViewApplication.getInstance().getDeviceManager().clearDeviceList();
                    clearDeviceList();
                    Log.d(TAG, "Calling SmartView refreshDiscovery");
                    // A new single-thread executor is made per click, so refreshDiscovery and then
                    // startBLEScanning run in that order off the main thread; shutdown lets the
                    // submitted task finish but accepts no further tasks, so the thread ends once
                    // the task is done.
                    ExecutorService refreshExecutor = Executors.newSingleThreadExecutor();
                    refreshExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            smartViewShare.refreshDiscovery();
                            BTProvider.getInstance().startBLEScanning();
                        }
                    });
                    refreshExecutor.shutdown();
                }
                // The button is hidden while the bar shows, so it cannot be pressed again until
                // the main-looper runnable restores it 5000 ms later, whether or not discovery has
                // finished.
                mRefreshButton.setVisibility(View.GONE);
                mRefreshProgressBar.setVisibility(View.VISIBLE);
                Handler refresh = new Handler(Looper.getMainLooper());
                refresh.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshProgressBar.setVisibility(View.GONE);
                        mRefreshButton.setVisibility(View.VISIBLE);
                    }
                }, REFRESH_PROGRESS_BAR_TIMEOUT);
            }
        });

        // The name read here is the baseline that wifiNameChanged compares against when returning
        // from the Wi-Fi settings.
        wifiName = Util.getWifiName();
        wifiNameLabel.setText(wifiName);
        deviceSelectWifiRelativeLayout = (RelativeLayout) v.findViewById(R.id.device_select_wifi_relative);
        deviceSelectWifiRelativeLayout.setOnClickListener(this);
        wifiState = (TextView400) v.findViewById(R.id.wifi_state);

        tvNoDevicesLabel = (TextView) v.findViewById(R.id.tv_no_device);
        // validateFoundDevices is called before getFoundDevices is read, so the adapter starts
        // from the list as it stands after that call.
        SmartViewApplication.getInstance().getDeviceManager().validateFoundDevices();
        foundDevicesListAdapter = new DeviceListAdapter(getActivity(),
                SmartViewApplication.getInstance().getDeviceManager().getFoundDevices());
        connectToDeviceTextView = (TextView600) v.findViewById(R.id.device_select_text_view);
        discoveredDevicesListView = (ListView) v.findViewById(R.id.lv_device_select);
        discoveredDevicesListView.setAdapter(foundDevicesListAdapter);

        discoveredDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Device device = foundDevicesListAdapter.getItem(position);
                // The host activity is cast to MainActivity here and in hideCoachScreen, so this
                // fragment must be hosted by MainActivity or a ClassCastException is thrown.
                if (((MainActivity)getActivity()).isUnsupportedTV(device)) {
                    ((MainActivity)getActivity()).showUnsupportedDialog(device);
                } else {
                    performConnection(device);
                }
            }

            void performConnection(Device device) {
                // A device in the POWERING_DOWN state is ignored: no progress dialog is shown and
                // no connection is attempted.
                if (device.getState() != Device.DeviceState.POWERING_DOWN) {
                    ((MainActivity) getActivity()).showProgressDialog(device);
                    SmartViewApplication.getInstance().getConnectionManager().connect(device, getActivity());
                }
            }
        });
        // Sets the initial list or label visibility before the view is returned.
        checkShowList();
        return v;
    }

    private void hideCoachScreen() {
        ((MainActivity)getActivity()).hideCoachScreen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: Response: " + resultCode);
        // This runs for any request code; the only request made is the Wi-Fi settings screen.
        // wifiNameChanged stores the new name as a side effect, so it must run before wifiName is
        // read below. An empty name falls back to the generic Wi-Fi string.
        if (wifiNameChanged()) {
            if (wifiName.isEmpty()) {
                wifiNameLabel.setText(R.string.COM_WI_FI);
            } else {
                wifiNameLabel.setText(wifiName);
            }
            // Requests a redraw of the label after its text changes.
            wifiNameLabel.invalidate();
        }
    }

    public void setConnectionListener(ConnectionListener connectionListener)
    {
        this.connectionListener = connectionListener;
    }

    /**
     * Check whether list of devices is empty or not.
     * Reload the adapter with the found devices.
     */
    public void notifyChangeInFoundDevicesList()
    {
        // Visibility is decided from the device manager's list rather than the adapter, so calling
        // checkShowList before refilling the adapter still gives the current result.
        checkShowList();
        foundDevicesListAdapter.clear();
        foundDevicesListAdapter.addAll(SmartViewApplication.getInstance().getDeviceManager().getFoundDevices());
        foundDevicesListAdapter.notifyDataSetChanged();
    }

    /**
     * To change visibility of discoveredDevicesListView, connectToDeviceTextView and tvNoDevicesLabel.
     */
    private void changeDeviceListVisibility(boolean showList)
    {
        // show the list.
        if (showList)
        {
            tvNoDevicesLabel.setVisibility(View.GONE);
            discoveredDevicesListView.setVisibility(View.VISIBLE);
            connectToDeviceTextView.setVisibility(View.VISIBLE);
        }

        // show the no devices label.
        else
        {
            tvNoDevicesLabel.setVisibility(View.VISIBLE);
            discoveredDevicesListView.setVisibility(View.GONE);
            connectToDeviceTextView.setVisibility(View.GONE);
        }
    }

    public DeviceListAdapter getDeviceListAdapter()
    {
        return foundDevicesListAdapter;
    }

    /**
     * Function to check if WIFI name changed
     */
    private boolean wifiNameChanged() {
        // The comparison ignores case, so going from "Home" to "home" counts as unchanged and the
        // stored name is kept. A stored null compares as different and is replaced.
        boolean changed = false;
        String newWifiName = Util.getWifiName();
        if (!newWifiName.equalsIgnoreCase(wifiName)) {
            changed = true;
            wifiName = newWifiName;

        }
        return changed;
    }

    public void onResume()
    {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus to receive key events. The
        // listener below forwards Back to the activity only on ACTION_UP and returns true to
        // consume it; ACTION_DOWN and every other key return false.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        hideCoachScreen();
        getView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {
                    getActivity().onBackPressed();
                    return true;
                }

                return false;
            }
        });

        // This local wifiName shadows the field, which is left unchanged. An empty name, or one
        // containing the unknown-SSID string, marks Wi-Fi as not connected. Only
        // onWifiStateChanged sets isWifiConnected back to true.
        String wifiName = Util.getWifiName();
        if (wifiName.isEmpty() || wifiName.contains(ResourceUtils.getString(R.string.unknown_ssid))) {
            wifiState.setText(ResourceUtils.getString(R.string.MAPP_SID_NOT_CONNECTED));
            wifiNameLabel.setText(ResourceUtils.getString(R.string.COM_WI_FI));
            isWifiConnected = false;
        }
        checkShowList();
    }

    /**
     * To check list of devices.
     * If list is empty, show message "No devices found"
     * if not empty, show list of devices to connect;
     */
    private void checkShowList()
    {
        // With no found devices, the no-devices label is shown whatever the Wi-Fi state. Otherwise
        // the list is shown only while isWifiConnected is true, so three found devices with Wi-Fi
        // off still show the label.
        if (SmartViewApplication.getInstance().getDeviceManager().getFoundDevices().isEmpty())
        {
            changeDeviceListVisibility(false);
        }
        else
        {
            changeDeviceListVisibility(isWifiConnected);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Both the Wi-Fi button and the Wi-Fi info layout open the system Wi-Fi settings with
        // request code 0, and the result comes back through onActivityResult.
        switch (view.getId())
        {
            case R.id.wifi_button_view:
            case R.id.device_select_wifi_relative:
                startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 0);
                break;
        }
    }

    /**
     * Updates the WIFI name and state labels and the visibility of the device list.
     */
    public void onWifiStateChanged(String state, String wifiName)
    {
        // Before onCreateView has run, the labels are null and the whole call is ignored,
        // including the isWifiConnected update. state must match "Connected" exactly, so any other
        // value, such as "connected", is treated as disconnected.
        if(wifiNameLabel != null)
        {
            wifiNameLabel.setText(wifiName);
            if(state.equals("Connected"))
            {
                wifiState.setText(ResourceUtils.getString(R.string.COM_SID_CONNECTED));
                isWifiConnected = true;
            }
            else
            {
                wifiState.setText(ResourceUtils.getString(R.string.MAPP_SID_NOT_CONNECTED));
                isWifiConnected = false;
            }
            checkShowList();
        }
    }

    /**
     * Clear foundDevicesListAdapter list Item
     */
    public void clearDeviceList() {
        // Only the adapter is cleared here. The device manager keeps its list, so the next
        // notifyChangeInFoundDevicesList repopulates the adapter from it.
        foundDevicesListAdapter.clear();
        foundDevicesListAdapter.notifyDataSetChanged();
        Log.d(TAG, "Cleared device list");
    }
}
