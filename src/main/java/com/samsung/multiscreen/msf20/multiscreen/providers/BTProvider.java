package com.samsung.multiscreen.msf20.multiscreen.providers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.ble.AdElement;
import com.samsung.multiscreen.msf20.multiscreen.ble.AdParser;
import com.samsung.multiscreen.msf20.multiscreen.ble.TypeManufacturerData;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceInfo;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryProviderListener;
import com.samsung.multiscreen.msf20.multiscreen.services.BTService;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Discovers Samsung TVs over Bluetooth LE and can wake them with Wake on Wireless LAN. Scanning
 * runs in bursts: SCAN_DURATION on, then SCAN_COOLDOWN off, which gives about one 500 ms scan
 * every 5.5 s.
 */
public class BTProvider extends Provider<Device> {
    private final static String TAG = BTProvider.class.getSimpleName();
    /**
     * The Samsung Manufacturer Code.
     */
    private static final int SAMSUNG_MANUFACTURER_CODE = 0x75;

    /**
     * Taken from the application singleton, so the instance holds no Activity context.
     */
    private Context applicationContext = SmartViewApplication.getInstance().getApplicationContext();
    private DiscoveryProviderListener mDiscoveryProviderListener;

    public static final long SCAN_DURATION = 500;
    private static BTProvider btProvider;


    BluetoothAdapter bluetoothAdapter;

    /**
     * Total number of Wow packets that would be send to the TV
     */
    public final int NO_OF_WOW_PACKETS_SENT = 4;
    private boolean wowPacketSent = false;

    /*
     * Represent whether BLE scanning is started or not
     */
    private boolean bleScanStarted = false;

    /**
     * Update P2P mac address to current connected TV.
     */
    public boolean mCanUpdateTVState = true;
    public String mWoWSentToP2PMAC = "";

    // mStopBLEScan is used to stop/start BLE scan on main thread(UI) and BLE callback function in different thread.
    private boolean mStopBLEScan = false;
    /**
     * The BLE scanning cooldown.
     */
    public static final long SCAN_COOLDOWN = 5000;
    /**
     * The handler to manage the BLE scanning state.
     */
    Handler handler;

    private static final String BTTHREAD = "BTScan";

    /**
     * Scan start and stop timers are posted to a dedicated "BTScan" looper thread, not the main
     * thread.
     */
    private BTProvider() {
        HandlerThread handlerThread;
        handlerThread = new HandlerThread(BTTHREAD);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Lazily creates the single shared instance, which also starts its scan thread.
     */
    public static BTProvider getInstance() {
        if (btProvider == null) {
            btProvider = new BTProvider();
        }
        return btProvider;
    }


    @Override
    public void startSearch(DiscoveryProviderListener searchListener) {
            // This only records the listener. Scanning starts through startBLEScanning, and
            // onLeScan calls this listener without a null check, so startSearch must run before
            // any scan can report a device.
            mDiscoveryProviderListener = searchListener;
    }

    @Override
    public void stopSearch(DiscoveryProviderListener searchListener) {
        // Setting the flag matters as well as removing the restart runnable. The anonymous stop
        // runnable is not removed and still ends the current scan, but with the flag set it
        // schedules no further scan.
        mStopBLEScan = true;
        handler.removeCallbacks(mBLEScanRunnable);
    }

    /**
     * Starts the repeating BLE scan if Bluetooth is enabled.
     */
    public void startBLEScanning() {
        Log.v(TAG, "BLEScan startBLEScanning ENTRY mStopBLEScan " + mStopBLEScan);
        // With Bluetooth off nothing changes, and mStopBLEScan keeps its earlier value.
        if (Util.isBluetoothEnabled()) {
            // The flag must be cleared before startScanning, because startScanning does nothing
            // while it is set.
            mStopBLEScan = false;
            startScanning();
            Log.i(TAG, "BLEScan startBLEScanning mStopBLEScan " + mStopBLEScan);
        }
        Log.v(TAG, "BLEScan startBLEScanning EXIT mStopBLEScan " + mStopBLEScan);
    }

    public void stopBLEScanning() {
        Log.i(TAG, "Stop BLE Scanning");
        mStopBLEScan = true;
        handler.removeCallbacks(mBLEScanRunnable);
        Log.i(TAG, "BLEScan stopBLEScanning mStopBLEScan " + mStopBLEScan);
    }

    public void removeBLEDevices() {
        DeviceManager dm = DeviceManager.getInstance();
        // Matches are collected first and removed afterwards, so removeDevice never runs while
        // getFoundDevices is being iterated.
        List<Device> btList = new ArrayList<>();
        for (Device d : dm.getFoundDevices()) {
            if (d.hasProvider(BTProvider.class)) {
                btList.add(d);
            }
        }
        for (int i = 0; i < btList.size(); i++) {
            dm.removeDevice(btList.get(i));
        }
        btList.clear();
    }

    /**
     * This is a helper function which is wrapped by @startBLEScanning
     */
    private void startScanning() {
        Log.v(TAG, "BLEScan startScanning ENTRY");
        // The flag is checked here too, because mBLEScanRunnable may already be running when a
        // stop is requested.
        if (!mStopBLEScan) {
            Log.i(TAG, "start leScanCallback Scanning");
            //Start scanning
            bleScanStarted = true;
            bluetoothAdapter.startLeScan(leScanCallback);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopBLEScan();
                }
            }, SCAN_DURATION); //Stop the scanning after SCAN_DURATION, typically 500ms
        }
        Log.v(TAG, "BLEScan startScanning EXIT mStopBLEScan " + mStopBLEScan);
    }

    /**
     * Stops the current scan and schedules the next one after SCAN_COOLDOWN.
     */
    private void stopBLEScan() {
        Log.v(TAG, "BLEScan stopBLEScan ENTRY");
        Log.i(TAG, "Stop BLE Scanning till SCAN_COOLDOWN");
        if (bleScanStarted && bluetoothAdapter !=null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            bleScanStarted = false;
        }
        //keep the scanning off till SCAN_COOLDOWN
        if (!mStopBLEScan) {
            // Reposts the same runnable instance, so removeCallbacks(mBLEScanRunnable) in the stop
            // methods can cancel this pending restart.
            handler.removeCallbacks(mBLEScanRunnable);
            handler.postDelayed(mBLEScanRunnable, SCAN_COOLDOWN);
        }
        Log.v(TAG, "BLEScan stopBLEScan EXIT mStopBLEScan " + mStopBLEScan);
    }

    /**
     * Kept as one field so handler.removeCallbacks can match it.
     */
    private Runnable mBLEScanRunnable = new Runnable() {
        @Override
        public void run() {
            startScanning();
        }
    };

    /**
     * The scanning callback used for detection of BLE devices.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            String bleMac = device.getAddress();
            Log.v(TAG, "Found BLE Mac : " + bleMac);
            BTService btService = createBTService(device, rssi, scanRecord);

            if (btService != null) {
                DeviceInfo deviceInfo = new DeviceInfo(btService, btService.getP2PMAC());
                Device d = new Device(BTProvider.this, deviceInfo);
                mDiscoveryProviderListener.onDeviceFound(BTProvider.this, d);
            }
        }
    };

    @Override
    public Device createDevice(Device device) {
        return device;
    }

    @Override
    public String getP2PMacFromDevice(Device device) {
        return ((BTService) device.getDeviceInfo(BTProvider.class).getDeviceService()).getP2PMAC();
    }

    @Override
    public String getIPAddressFromDevice(Device device) {
        return ((BTService) device.getDeviceInfo(BTProvider.class).getDeviceService()).getIPAddress();
    }


    /**
     * Converts the bytes into ad elements and builds a service from the Samsung
     * manufacturer data, if the advertisement describes a supported TV.
     *
     * @param device     The bluetooth device information.
     * @param rssi       The signal strength of the device.
     * @param scanRecord The advertisement bytes received from the advertisement.
     * @return the service, or null if the device has no usable P2P MAC.
     */
    private BTService createBTService(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BTService btService = null;
        ArrayList<AdElement> ads = AdParser.parseAdData(scanRecord); // parse ad bytes

            // Every Samsung block is examined, and a later valid block overwrites the service from
            // an earlier one.
            for (int j = 0; j < ads.size(); ++j) { // extract manufacturer data
                if (ads.get(j) instanceof TypeManufacturerData) {
                    final TypeManufacturerData man = (TypeManufacturerData) ads.get(j);

                    if (man.getManufacturer() == SAMSUNG_MANUFACTURER_CODE) {
                        Log.v(TAG, "========================================================");
                        Log.v(TAG, man.toString());

                        //Check if you have BT name
                        if (TextUtils.isEmpty(device.getName())) {
                            // A missing name rejects the whole record, even if an earlier block
                            // already built a service.
                            return null;
                        }

                        //*********************************** Get Data from Adv. Packet **********************************************
                        byte[] data = man.getBytes(); //Get raw bytes
                        // At least version, service ID and device type are needed. A shorter block
                        // is skipped, not the whole record.
                        if (data == null || data.length < 3) {
                            continue;
                        }
                        byte ipInfoVersion = data[0]; //Get Samsung Version
                        byte serviceID = data[1]; //Get Service ID
                        byte deviceType = data[2]; //Get Device Type
                        // Only this exact three-byte header is processed further.
                        if (ipInfoVersion == 0x42 && serviceID == 4 && deviceType == 1) { //Check Valid Samsung TV

                            //*********************************** Check TV Type **********************************************
                            if (man.getTvYear() != -1 && man.getTvYear() >= 18) //TVs of year 18 and later are not processed here
                            {
                                // A year of 18 or later is only logged and builds no service. A
                                // year of 0 or -1, or a block without a fourth byte, also builds
                                // none.
                                Log.d(TAG, "Device found is >=18 TV");
                            } else if (man.getTvYear() > 0 && data.length > 3) //Older TVs with a known year
                            {
                                //*********************************** Get TV State **********************************************
                                byte tvState = data[3];
                                // BTService receives the negation of this flag, so a state byte of
                                // 0x80 is passed as false.
                                boolean isTVOn = ((tvState & 0xFF) == 0x80);
                                Log.v(TAG, "\tTV " + device.getName() + " is " + ((isTVOn) ? "STANDBY" : "ON"));
                                btService = new BTService(device, rssi, !isTVOn,
                                        man.getP2PMac(), device.getAddress(), new Date().getTime());
                            }
                        } else {
                            Log.v(TAG, "\tTV Off: Unknown");
                        }
                    }
                }

            }
        String p2pMac =  ((btService ==null) ? "" : btService.getP2PMAC());
        if (p2pMac.equals("")) {
            Log.d(TAG, (device.getName()!=null ? device.getName() : "Devices P2P is empty and device name is null"));
            btService = null;
        }
        else if ( p2pMac.equals("00:00:00:00:00:00")) {
            // Mutates btService rather than returning a new one.
            generateP2PFromEmptyMAC(btService);
        }
         return btService;
    }

    /**
     * Example: BLE MAC A4:30:7A:1B:2C:3D gives A6:30:7A:1B:2C:3C. The input needs six
     * colon-separated hex octets. Fewer octets throw ArrayIndexOutOfBoundsException, and non-hex
     * text throws NumberFormatException.
     */
    private void generateP2PFromEmptyMAC(BTService btService) {
        String wifiMacAddress = btService.getMAC();
        String p2pmac = "";

              /*   The p2p mac address is derived from the wifi mac address:
                 add 2 to the first octet (hexadecimal),
                 subtract 1 from the last octet,
                 the rest of the octets stay the same.*/
        String[] octets = wifiMacAddress.split(":");
        int newIntvalFirst = Integer.parseInt(octets[0], 16) + 2;
        int newIntvalLast = Integer.parseInt(octets[5], 16) - 1;
        String newHexvalFirst = String.format("%02X", newIntvalFirst & 0xFF);
        String newHexvalLast = String.format("%02X", newIntvalLast & 0xFF);
        octets[0] = newHexvalFirst;
        octets[5] = newHexvalLast;
        for (String s : octets)
            p2pmac += s + ":";

        // Drops the trailing colon left by the loop.
        p2pmac = p2pmac.substring(0, p2pmac.length() - 1);
        btService.setP2PMAC(p2pmac);
    }

    /**
     * Performs the WOW request, which will wake up the TV if it is in a stand by mode.
     *
     * @param device The TV to wow.
     */
    public void wow(Device device) {
        // Without BTProvider device info there is no BLE MAC to derive from, so nothing is sent.
        if (device == null || device.getDeviceInfo(BTProvider.class) == null) {
            return;
        }
        BTService BTSrv = (BTService) device.getDeviceInfo(BTProvider.class).getDeviceService();
        // The cached description is keyed by P2P MAC. When one exists, its WiFi MAC is used
        // instead of the BLE address.
        DeviceDescriptionResponse ddr = DiskCacheManager.getInstance().getDeviceDescriptionResult(BTSrv.getP2PMAC());
        if (ddr != null) {
            String wiredMacAddress = ddr.getDevice().getWiFiMac();
            if (!TextUtils.isEmpty(wiredMacAddress)) {
                Log.d(TAG, "ConnectionMTV: WoWConnect: The TV is WOWED, We could try and connect to it" + device.getName());
                powerOnTv(wiredMacAddress, device);
            }

        } else {
            //No cached description of the device, so try WOW with the MAC from BLE and with that MAC minus 1
            String wifiMacAddress = BTSrv.getMAC();//HEX value
            String wifiMacAddressMinus1 = getMacAddressFromString(BTSrv.getMAC()); //Convert to byte, minus 1 and then convert back to hex

            if (!TextUtils.isEmpty(wifiMacAddress) || wifiMacAddress.length() < 16) {
                Log.d(TAG, "ConnectionMTV: WoWConnect: The TV is WOWED, We could try and connect to it" + device.getName());
                // Order matters: powerOnTv sends only while wowPacketSent is false and then sets
                // it. Only the first of these two calls transmits until resetWow.
                powerOnTv(wifiMacAddressMinus1, device);
                powerOnTv(wifiMacAddress, device);
            }

        }
    }

    /**
     * Reset the wow sent flag
     */
    public void resetWow() {
        // Allows powerOnTv to transmit again.
        wowPacketSent = false;
    }

    public boolean isWowPacketSent() {
        return wowPacketSent;
    }

    /**
     * Restores the defaults that powerOnTv changed when it recorded which TV was woken.
     */
    public void resetTVDetailsWoWParameter() {
        mCanUpdateTVState = true;
        mWoWSentToP2PMAC = "";
    }

    /**
     * Wake on Wireless Lan request. It is sent 4 times in case some packets are lost.
     *
     * @param wifiMacAddress MAC address to wake
     * @param device         Remote Control Device
     */

    private void powerOnTv(String wifiMacAddress, Device device) {
        if (!wowPacketSent) {
            Log.i(TAG, "wifiMacAddress from BLE " + wifiMacAddress);
            // The same packet is repeated NO_OF_WOW_PACKETS_SENT (4) times, so a lost packet does
            // not prevent wake-up.
            for (int i = 0; i < NO_OF_WOW_PACKETS_SENT; i++) {
                Service.WakeOnWirelessLan(wifiMacAddress);
            }
            Log.i(TAG, "sending wow to " + wifiMacAddress);
            BTService service = ((BTService) device.getDeviceInfo(BTProvider.class).getDeviceService());
            // Records the woken TV by P2P MAC and blocks state updates until
            // resetTVDetailsWoWParameter runs.
            mWoWSentToP2PMAC = service.getP2PMAC();
            mCanUpdateTVState = false;
            wowPacketSent = true;
        }
    }

    private String getMacAddressFromString(String BLEAddress) {
        Log.d(TAG, "getMacAddressFromString before: "+ BLEAddress);
        byte [] macBytes = Util.macStringToByteArray(BLEAddress);

        // Only the last byte changes, for example 0x3D becomes 0x3C. The byte decrement does not
        // borrow from the previous octet.
        macBytes[macBytes.length-1]--; //minus 1;
        String macString = Util.ByteArrayTomacString(macBytes);
        Log.d(TAG, "getMacAddressFromString after: "+ macString);
        return macString;
    }

}
