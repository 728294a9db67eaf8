/*
 * Collects device found and lost reports from a list of discovery providers, merges them into the
 * device manager's list, and forwards each result to one listener as a found or lost event.
 * Provider callbacks run on a shared five-thread scheduled pool. Found reports are processed
 * there. Lost reports from the DMR provider that carry an IP address wait
 * DELAY_ON_LOST_PROCESSING_IN_MS in a map keyed by that address, so a later found or lost report
 * for the same address can cancel the pending one. A repeating validation task reports BT devices
 * lost once their service time stamp is older than DEVICE_TIMEOUT_DELTA, and the last connected TV
 * is recognised from values kept in shared preferences.
 */
package com.samsung.multiscreen.msf20.multiscreen.discovery;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceInfo;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.Provider;
import com.samsung.multiscreen.msf20.multiscreen.services.BTService;
import com.samsung.multiscreen.msf20.multiscreen.services.DeviceService;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DiscoveryManager implements IDiscoveryManager,
        DiscoveryProviderListener {
    private static final String TAG = DiscoveryManager.class.getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static DiscoveryManager INSTANCE;
    /**
     * How long, in milliseconds, a BT device may go without a newer time stamp before the
     * validation task reports it lost; a run at time 60000 gives a cutoff of 50000.
     */
    private static final long DEVICE_TIMEOUT_DELTA = 10000;
    /**
     * Validation first runs 5000 ms after validateFoundDevices, then 5000 ms after each run ends,
     * because it is scheduled with a fixed delay rather than a fixed rate.
     */
    public static final long INITIAL_DELAY = 5000;
    public static final long DELAY = 5000;
    private List<Provider> providerList = new ArrayList<Provider>();
    /**
     * Pool shared by found-report processing, delayed lost processing and the validation task, so
     * with five threads several reports can be handled at the same time and finish in any order.
     */
    private ScheduledExecutorService executorService = Executors.newScheduledThreadPool(5);
    /**
     * Handle of the repeating validation task, kept so stopValidateDeviceSchedular can cancel it.
     */
    private ScheduledFuture validateDeviceSchedular;
    /**
     * Static flag that stops validateFoundDevices from scheduling a second repeating task until
     * stopValidateDeviceSchedular clears it.
     */
    private static boolean validating = false;
    /**
     * Single receiver of found and lost events; setting a new one replaces the previous one.
     */
    private DiscoveryEventListener discoveryEventListener;
    private DeviceManager deviceManager;
    /**
     * Milliseconds a DMR lost report waits before processing, which gives a found report for the
     * same IP address time to cancel it.
     */
    public static int DELAY_ON_LOST_PROCESSING_IN_MS = 500;
    /**
     * Pending delayed lost tasks keyed by device IP address, at most one per address; read and
     * changed only while holding mOnLostProcessingLock, because pool threads and provider
     * callbacks both touch it.
     */
    private HashMap<String, ScheduledFuture> mOnLostProcessingMap;
    private Object mOnLostProcessingLock;

    // Singleton instance
    private DiscoveryManager(DeviceManager deviceManager, List<Provider> providerList) {
        this.deviceManager = deviceManager;
        this.providerList = providerList;
        mOnLostProcessingMap = new HashMap<String, ScheduledFuture>();
        mOnLostProcessingLock = new Object();
    }

    /**
     * Creates the instance on the first call only, and later calls return that instance and ignore
     * their arguments. The method is synchronized so two concurrent first calls cannot create two
     * instances.
     */
    public static synchronized DiscoveryManager getInstance(
            DeviceManager deviceManager, List<Provider> providerList) {
        if (INSTANCE == null) {
            INSTANCE = new DiscoveryManager(deviceManager, providerList);
        }
        return INSTANCE;
    }

    @Override
    public void setDiscoveryEventListener(DiscoveryEventListener discoveryEventListener) {
        this.discoveryEventListener = discoveryEventListener;
    }

    @Override
    public void removeDiscoveryEventListener(DiscoveryEventListener discoveryEventListener) {
        // Clears the listener only when the same object is passed, so removing an old listener
        // leaves a newer one in place.
        if (this.discoveryEventListener == discoveryEventListener) {
            this.discoveryEventListener = null;
        }
    }

    @Override
    public void startDiscovery() {
        startDiscovery(providerList);
    }

    @Override
    public void stopDiscovery() {
        Log.v(TAG, "stopDiscovery ENTRY");
        stopDiscovery(providerList);
        // Forgets the pending lost tasks after the providers are stopped, under the same lock the
        // pool threads use.
        synchronized (mOnLostProcessingLock) {
            mOnLostProcessingMap.clear();
        }
    }

    @Override
    public void startDiscovery(Class<?> providerClass) {
        for (Provider provider : providerList) {
            // Compares the exact runtime class, so a provider whose class is a subclass of
            // providerClass is not started.
            if (provider.getClass() == providerClass) {
                startDiscovery(provider);
            }
        }
    }

    @Override
    public void stopDiscovery(Class<?> providerClass) {
        for (Provider provider : providerList) {
            // Same exact-class match as in startDiscovery, so only providers of precisely this
            // class are stopped.
            if (provider.getClass() == providerClass) {
                stopDiscovery(provider);
            }
        }
    }

    // Checks found devices and see if we haven't seen them in a while to remove them
    @Override
    public void validateFoundDevices() {
        Log.d(TAG, "validateFoundDevices");
        // Schedules the check only once; calls made while validating is set do nothing.
        if (!validating) {
            validating = true;
            validateDeviceSchedular =
                    executorService.scheduleWithFixedDelay(validateRunnable, INITIAL_DELAY, DELAY,
                            TimeUnit.MILLISECONDS);
        }
    }

    Runnable validateRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Validating BT devices");

            // Any device whose BT time stamp is below the current time minus 10000 ms is reported
            // lost; at time 12000 the threshold is 2000, so a stamp of 1000 counts as lost.
            long threshold = System.currentTimeMillis() - DEVICE_TIMEOUT_DELTA;

            for (Device device : deviceManager.getFoundDevices()) {
                if (device.hasProvider(BTProvider.class)) {
                    BTService service = (BTService) device.getDeviceInfo(BTProvider.class)
                            .getDeviceService();

                    if (service.getTimeStamp() < threshold) {
                        Log.d(TAG, "Validate BT device lost " + device.getName());
                        // Goes through onLost with the device's BT provider, which is not a DMR
                        // provider, so the loss is processed at once on this pool thread.
                        DiscoveryManager.this.onLost(device.getProvider(BTProvider.class), device);
                    }
                }
            }
        }
    };

    public void stopValidateDeviceSchedular() {
        Log.d(TAG, "stopValidateDeviceSchedular ENTRY");
        if (validateDeviceSchedular != null) {
            // Cancels with interruption, so a run already in progress may be interrupted. The flag
            // is then reset so validateFoundDevices can schedule the task again.
            boolean result = validateDeviceSchedular.cancel(true);
            Log.i(TAG, "stopValidateDeviceSchedular validateDeviceSchedular.cancel " +
                    "return " + result);
            validating = false;
        }
        Log.d(TAG, "stopValidateDeviceSchedular EXIT");
    }

    private void startDiscovery(List<Provider> providerList) {
        for (Provider provider : providerList) {
            startDiscovery(provider);
        }
    }

    private void stopDiscovery(List<Provider> providerList) {
        Log.v(TAG, "stopDiscovery ENTRY");
        for (Provider provider : providerList) {
            stopDiscovery(provider);
        }
    }

    private void startDiscovery(Provider provider) {
        // The provider reports back through onDeviceFound and onLost on this object.
        provider.startSearch(this);
    }

    private void stopDiscovery(Provider provider) {
        Log.v(TAG, "stopDiscovery ENTRY");
        provider.stopSearch(this);
    }

    @Override
    public void onDeviceFound(final Provider provider, final Object device) {

        // Work is handed to the pool, so the provider's calling thread returns at once. The rest
        // of the method runs later on a pool thread.
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                Log.v(TAG, "onDeviceFound:  " + provider.getClass().getSimpleName());
                // DMR reports with a model year at or after the 2018 Tizen ordinal are dropped
                // entirely, even before any pending lost task for them is cancelled.
                if ((provider instanceof DMRProvider)
                        && (((TVINFO) device).m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR
                        .DEVICE_2018_TIZEN.ordinal())) {
                    return;
                }

                // if onLost processing scheduled, cancel it
                final String deviceIpAddress = provider.getIPAddressFromDevice(device);
                // A DMR found report for an address with a pending lost task cancels that task, so
                // a device that reappears within the delay is never reported lost.
                if ((provider instanceof DMRProvider)
                        && (null != deviceIpAddress) && (!deviceIpAddress.isEmpty())) {
                    Log.d(TAG, "onDeviceFound: if onLost scheduled, cancel it. deviceIpAddress " +
                            deviceIpAddress);
                    synchronized (mOnLostProcessingLock) {
                        if (mOnLostProcessingMap.containsKey(deviceIpAddress)) {
                            Log.d(TAG, "onDeviceFound: cancelling onLost, deviceIpAddress " +
                                    deviceIpAddress);
                            mOnLostProcessingMap.get(deviceIpAddress).cancel(true);
                            mOnLostProcessingMap.remove(deviceIpAddress);
                        } else {
                            Log.d(TAG, "onDeviceFound: onLost deviceIpAddress "
                                    + deviceIpAddress + " does not exist in mOnLostProcessingMap");
                        }
                    } // synchronized (mOnLostProcessingLock)
                } // if (null != deviceIpAddress)

                // The P2P MAC serves as the device id for the lookup in the device manager.
                String id = provider.getP2PMacFromDevice(device);
                /* Add only if p2p mac is not null */
                if ((provider instanceof DMRProvider
                        && (((TVINFO) device).m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR
                        .DEVICE_2015_TIZEN.ordinal())
                        && (id == null || id.isEmpty()))) {
                    // A DMR device at or after the 2015 Tizen ordinal must carry a P2P MAC;
                    // without one, the report is dropped after this warning and no event is sent.
                    Log.w(TAG, "Device found with empty or null device id (device.m_P2PMAC)");
                } else {
                    // Older DMR devices with no P2P MAC fall back to their IP address as the id.
                    // For other providers a null or empty id is passed on unchanged.
                    if ((provider instanceof DMRProvider) && (id == null || id.isEmpty())) {
                        id = ((DMRProvider) provider).getIPAddressFromDevice((TVINFO) device);
                    }

                    // Looked up before createDevice so an existing entry is updated instead of
                    // being added a second time.
                    Device prevDevice = deviceManager.getDeviceByID(provider, id);

                    Device foundDevice = provider.createDevice(device);

                    // Devices judged not to be TVs are neither stored nor reported.
                    if (isDeviceTV(foundDevice)) {
                        Log.d(TAG, "Created device: " + foundDevice.getName());

                        if (prevDevice != null) {
                            Log.d(TAG, "onDeviceFound prevDevice != null deviceInfo " +
                                    prevDevice.getDeviceInfo(DMRProvider.class));
                            // Device viable for DMR provider
                            if (provider instanceof DMRProvider) {
                                Log.d(TAG, "onDeviceFound calling updateDeviceInfo " +
                                        "foundDevice.getDeviceInfo(DMRProvider.class) " +
                                        foundDevice.getDeviceInfo(DMRProvider.class));
                                // For DMR, the existing entry takes the new details, and when the
                                // device is the last connected TV the connected device also takes
                                // the new name.
                                provider.updateDeviceInfo(prevDevice, foundDevice);

                                if (checkConnectedTVStatus(foundDevice)) {
                                    deviceManager.getConnectedDevice().setName(foundDevice
                                            .getName());
                                }
                            } else if (provider instanceof BTProvider) {
                                // update only state and time stamp if the BT device
                                // is not POWERING_DOWN
                                if (prevDevice.getState() != Device.DeviceState.POWERING_DOWN) {
                                    // A repeat BT sighting copies state and time stamp onto the
                                    // existing entry, which keeps it ahead of the validation
                                    // cutoff. An entry in POWERING_DOWN is skipped so the sighting
                                    // does not overwrite that state.
                                    Log.d(TAG, "update BT device[" + prevDevice.getName()
                                            + "] state and time stamp");
                                    BTService prevBtDeviceService = (BTService) prevDevice
                                            .getDeviceInfo(BTProvider.class).getDeviceService();
                                    BTService foundBtDeviceService = (BTService) foundDevice
                                            .getDeviceInfo(BTProvider.class).getDeviceService();
                                    prevDevice.setState(foundDevice.getState());
                                    prevBtDeviceService.setTimeStamp(
                                            foundBtDeviceService.getTimeStamp());
                                }
                            }
                        } else {
                            Log.d(TAG, "onDeviceFound prevDevice == null");
                            // A device not seen before is stored under this provider.
                            deviceManager.addDevice(provider, foundDevice);
                        }

                        // The event carries foundDevice, the newly created object, even when the
                        // stored entry is prevDevice.
                        discoveryEventListener.onDiscoveryUpdate(
                                DiscoveryEvent.ON_DEVICE_FOUND, foundDevice);

                        Log.v(TAG, "Devices found: :  " + deviceManager.getFoundDevices().size
                                ());
                    }
                }
            }
        });
    }

    /**
     * Decides from the DMR device type when DMR info is present, and otherwise from the model name
     * prefix.
     */
    private boolean isDeviceTV(Device foundDevice) {
        boolean isTV = false;

        if (foundDevice.hasProvider(DMRProvider.class)) {
            TVINFO tvinfo = (TVINFO) foundDevice.getDeviceInfo(DMRProvider.class)
                    .getDeviceService().getService();

            // device types 0, 6 and 7 are treated as TVs
            if (tvinfo.m_nDeviceType == 0
                    || tvinfo.m_nDeviceType == 6
                    || tvinfo.m_nDeviceType == 7) {
                isTV = true;
            }
        } else {
            String deviceModelName = foundDevice.getModelName();

            // Any model name that starts with none of these five prefixes counts as a TV, so an
            // empty name also counts as one.
            if (!deviceModelName.startsWith("SPK-") && !deviceModelName.startsWith("HW-")
                    && !deviceModelName.startsWith("BD-") && !deviceModelName.startsWith("HT-")
                    && !deviceModelName.startsWith("UBD-")) {
                isTV = true;
            }
        }

        return isTV;
    }

    /**
     * Finds the lost device by P2P MAC, or by IP address when the MAC is missing, detaches this
     * provider from it, and reports the lost event.
     */
    private void onLostProcessing(Provider provider, Object device) {
        Log.d(TAG, "Fground2Bground onLostProcessing ENTRY");

        Device lostDevice;
        String deviceId = provider.getP2PMacFromDevice(device);
        String deviceIpAddress = provider.getIPAddressFromDevice(device);
        // Because && binds tighter than ||, the whole condition is true exactly when deviceId is
        // null or empty, for any provider. In that case the IP address is used for the lookup.
        if ((provider instanceof DMRProvider)
                && (((TVINFO) device).m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR
                .DEVICE_2015_ORSAY.ordinal()) && (deviceId == null || deviceId.isEmpty())
                || deviceId == null || deviceId.isEmpty()) {
            Log.w(TAG, "Device lost with empty or null device id (device.m_P2PMAC), will check the IP address");
            if (deviceIpAddress == null || deviceIpAddress.isEmpty()) {
                Log.w(TAG, "Device lost with empty or null device ip address (device.m_szIP)");
                return;
            } else {
                // The IP lookup searches all devices and does not filter by provider.
                lostDevice = deviceManager.getDeviceByIpAddress(deviceIpAddress);
            }
        } else {
            lostDevice = deviceManager.getDeviceByID(provider, deviceId);
        }
        if (lostDevice != null) {
            Log.d(TAG, "WoWConnect Lost lostDevice!=null name " + lostDevice.getName());
            // When the lost device is the last connected TV, the disconnection pop-up is flagged
            // and the DMR provider is told of the disconnection before this provider is detached.
            if (checkConnectedTVStatus(lostDevice)) {
                SmartViewApplication.getInstance().showDisconnectionPopUp = true;
                DMRProvider.getInstance().onDeviceDisconnected();
            }
            // removeProvider returns how many providers remain. At zero or below the device leaves
            // the found list; otherwise it stays, held by its other providers.
            int providers = lostDevice.removeProvider(provider);
            // POWERING_DOWN is kept, and any other state becomes STANDBY.
            if (lostDevice.getState() != Device.DeviceState.POWERING_DOWN) {
                Log.i(TAG, "WoWConnect onLost setState STANDBY");
                lostDevice.setState(Device.DeviceState.STANDBY);
            }

            if (providers <= 0) {
                deviceManager.removeDevice(lostDevice);
            }
        } else {
            Log.d(TAG, "Lost device not found in found devices list.");
        }
        // The event is sent even when no device matched, and in that case it carries a null
        // device.
        discoveryEventListener.onDiscoveryUpdate(DiscoveryEvent.ON_DEVICE_LOST, lostDevice);
        Log.d(TAG, "Fground2Bground onLostProcessing EXIT");
    }

    /**
     * DMR reports that carry an IP address are deferred, and any other report is processed at once
     * on the calling thread.
     */
    @Override
    public void onLost(final Provider provider, final Object device) {
        Log.d(TAG, "Fground2Bground onLost ENTRY");

        final String deviceIpAddress = provider.getIPAddressFromDevice(device);

        if ((provider instanceof DMRProvider)
                && (null != deviceIpAddress) && (!deviceIpAddress.isEmpty())) {
            ScheduledExecutorService scheduledExecutorService =
                    executorService;

            Log.d(TAG, "Schedule onLost to process. deviceIpAddress " + deviceIpAddress);
            // The task removes its own map entry before processing, so from that point a found
            // report for the address no longer cancels it.
            ScheduledFuture scheduledFuture =  scheduledExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "Fground2Bground onLost scheduledExecutorService.schedule ENTRY");
                    synchronized (mOnLostProcessingLock) {
                        if (mOnLostProcessingMap.containsKey(deviceIpAddress)) {
                            mOnLostProcessingMap.remove(deviceIpAddress);
                        }
                    }
                    onLostProcessing(provider, device);
                    Log.d(TAG, "Fground2Bground onLost scheduledExecutorService.schedule EXIT");
                }
            }, DELAY_ON_LOST_PROCESSING_IN_MS, TimeUnit.MILLISECONDS);
            // Cancel the future key having the same IP Address
            synchronized (mOnLostProcessingLock) {
                // A second lost report for the same address within the delay cancels the earlier
                // task and replaces it, so only the latest one runs; reports at 0 and 300 ms give
                // a single processing at about 800 ms.
                if (mOnLostProcessingMap.containsKey(deviceIpAddress)) {
                    Log.d(TAG, "onLost contains key " + deviceIpAddress);
                    mOnLostProcessingMap.get(deviceIpAddress).cancel(true);
                } else {
                    Log.d(TAG, "onLost does not contains key " + deviceIpAddress);
                }
                mOnLostProcessingMap.put(deviceIpAddress, scheduledFuture);
            }
        } else {
            // Without a DMR address there is nothing to key a cancellation on, so the loss is
            // processed immediately.
            onLostProcessing(provider, device);
        }

        Log.d(TAG, "Fground2Bground onLost EXIT");
    }

    /**
     * Compares the device with the last connected TV stored in shared preferences. The stored
     * model year decides which identifier is compared.
     */
    private boolean checkConnectedTVStatus(Device lostDevice) {
        Log.i(TAG, "checkConnectedTVStatus ENTRY");
        CompanionSharedPreferences sharedPreferences = SmartViewApplication.getInstance()
                .getSharedPreferences();

        String p2PMAC = sharedPreferences.getLastConnectedP2PMAC();
        String mac = sharedPreferences.getLastConnectedUdn();
        String year = sharedPreferences.getDeviceYear();

        int iyear;
        try {
            // A missing or non-numeric stored year makes the method return false without comparing
            // anything.
            iyear = Integer.parseInt(year);
        } catch (NumberFormatException e) {
            Log.d(TAG, "Tv year is not proper");
            return false;
        }

        Log.d(TAG, "checkConnectedTVStatus connected Device p2PMAC " + p2PMAC
                + " mac " + mac + " iyear " + iyear);

        String lostDeviceId = null;

        // Before 2015 Tizen, the stored UDN is compared with the DMR m_szMAC; a device without DMR
        // info does not match.
        if (iyear < CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal()) {
            Log.i(TAG, "checkConnectedTVStatus tv year < 2015_Tizen");
            DeviceInfo deviceInfo = lostDevice.getDeviceInfo(DMRProvider.class);
            DeviceService deviceService = deviceInfo != null ? deviceInfo.getDeviceService() : null;
            if (deviceService != null) {
                TVINFO tvinfo = (TVINFO) deviceService.getService();
                lostDeviceId = tvinfo.m_szMAC;
                Log.d(TAG, "checkConnectedTVStatus lostDeviceId (m_szMAC) " + lostDeviceId);
            }
            // Case-insensitive comparison with the stored UDN; a device with no DMR service leaves
            // lostDeviceId null, which never matches.
            if (mac != null && mac.equalsIgnoreCase(lostDeviceId)) {
                Log.i(TAG, "checkConnectedTVStatus return true EXIT");
                return true;
            }
        } else { // 2015_Tizen or after
            Log.i(TAG, "checkConnectedTVStatus tv year >= 2015_Tizen");
            // From the 2015 Tizen ordinal on, the device id from the DMR info, or from the BT info
            // when there is no DMR info, is compared with the stored P2P MAC.
            DeviceInfo deviceInfo = lostDevice.getDeviceInfo(DMRProvider.class);
            if (null == deviceInfo) {
                deviceInfo = lostDevice.getDeviceInfo(BTProvider.class);
            }
            lostDeviceId = deviceInfo.getDeviceId();
            Log.d(TAG, "checkConnectedTVStatus lostDeviceId (p2PMAC) " + lostDeviceId);
            // Case-insensitive comparison, so a MAC stored in upper case still matches one
            // reported in lower case.
            if (p2PMAC != null && p2PMAC.equalsIgnoreCase(lostDeviceId)) {
                Log.i(TAG, "checkConnectedTVStatus return true EXIT");
                return true;
            }
        }

        Log.i(TAG, "checkConnectedTVStatus return false EXIT");
        return false;
    }
}
