package com.samsung.multiscreen.msf20.multiscreen.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.utils.Log;

/**
 * Connects to the device the user picked. The remote provider does the connecting and reports to
 * its registered listeners: this manager, which records a connected device, and the caller, when
 * it is a ConnectionListener. A TV seen only over Bluetooth is woken first and connected once
 * discovery has found it on the network.
 */
public class BaseConnectionManager implements IConnectionManager, ConnectionListener {

    private static final String TAG = BaseConnectionManager.class.getSimpleName();

    /**
     * Milliseconds a woken TV may take to appear on the network before the connect fails.
     */
    private static final long WOW_CONNECT_TIMEOUT = 30000;

    /**
     * Milliseconds between checks whether a woken TV has appeared.
     */
    private static final long WOW_CHECK_INTERVAL = 1000;

    private static BaseConnectionManager instance;

    private final DeviceManager deviceManager;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The caller of the last connect, kept registered with the provider until the next connect.
     */
    private ConnectionListener callerListener;

    private BaseConnectionManager(DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public static synchronized BaseConnectionManager getInstance(DeviceManager deviceManager) {
        if (instance == null) {
            instance = new BaseConnectionManager(deviceManager);
        }
        return instance;
    }

    @Override
    public void connect(final Device device, final Context context) {
        Log.d(TAG, "connect " + device.getName());
        deviceManager.setSelectedDevice(device);
        if (device.hasProvider(RemoteProvider.class)) {
            connectRemote(device, context);
        } else if (device.hasProvider(BTProvider.class)) {
            // The TV is in standby: wake it, then wait for discovery to add its remote provider.
            BTProvider btProvider = BTProvider.getInstance();
            btProvider.resetWow();
            btProvider.wow(device);
            final long deadline = System.currentTimeMillis() + WOW_CONNECT_TIMEOUT;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (deviceManager.getSelectedDevice() != device) {
                        Log.d(TAG, "WoWConnect another device was selected meanwhile");
                    } else if (device.hasProvider(RemoteProvider.class)) {
                        Log.d(TAG, "WoWConnect woken TV found, connecting " + device.getName());
                        connectRemote(device, context);
                    } else if (System.currentTimeMillis() < deadline) {
                        handler.postDelayed(this, WOW_CHECK_INTERVAL);
                    } else {
                        Log.w(TAG, "WoWConnect woken TV not found " + device.getName());
                        BTProvider.getInstance().resetTVDetailsWoWParameter();
                        if (context instanceof ConnectionListener) {
                            ((ConnectionListener) context).onConnectionEvent(device, ConnectionEvent.ON_CONNECT_FAIL);
                        }
                    }
                }
            }, WOW_CHECK_INTERVAL);
        } else {
            Log.w(TAG, "connect: the device has no provider to connect with");
        }
    }

    /**
     * Registers this manager, then the caller, so the connected device is recorded before the
     * caller hears of it, and hands the device to its remote provider.
     */
    private void connectRemote(Device device, Context context) {
        RemoteProvider remoteProvider = device.getProvider(RemoteProvider.class);
        remoteProvider.registerConnectionControllerListener(this);
        if (callerListener != null && callerListener != context) {
            remoteProvider.unRegisterConnectionControllerListener(callerListener);
            callerListener = null;
        }
        if (context instanceof ConnectionListener) {
            callerListener = (ConnectionListener) context;
            remoteProvider.registerConnectionControllerListener(callerListener);
        }
        remoteProvider.connect(device);
    }

    /**
     * Records the connected device on the main thread: the connection reports from its own threads,
     * and the TV-state listener set up for the device needs a looper. The caller, told on the main
     * thread too, hears of the connection after it is recorded.
     */
    @Override
    public void onConnectionEvent(final Device device, ConnectionEvent connectionEvent) {
        if (connectionEvent == ConnectionEvent.ON_DEVICE_CONNECTED && device != null && device.hasProvider(DMRProvider.class)) {
            Runnable record = new Runnable() {
                @Override
                public void run() {
                    device.getProvider(DMRProvider.class).setConnectedDevice(device);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                record.run();
            } else {
                handler.post(record);
            }
        }
    }
}
