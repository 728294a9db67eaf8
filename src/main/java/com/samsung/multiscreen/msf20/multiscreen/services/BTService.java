package com.samsung.multiscreen.msf20.multiscreen.services;

import android.bluetooth.BluetoothDevice;

/**
 * A TV seen in a Bluetooth LE advertisement. It has no IP address; the TV is known by the P2P MAC
 * it advertises and by its BLE MAC, from which the Wi-Fi MAC for Wake on Wireless LAN is derived.
 */
public class BTService extends DeviceService {

    private final BluetoothDevice device;
    private final long rssi;
    private final boolean isOn;
    private String p2pMac;
    private final String bleMac;
    private long timeStamp;

    public BTService(BluetoothDevice device, int rssi, boolean isOn, String p2pMac, String bleMac, long timeStamp) {
        this.device = device;
        this.rssi = rssi;
        this.isOn = isOn;
        this.p2pMac = p2pMac;
        this.bleMac = bleMac;
        this.timeStamp = timeStamp;
    }

    @Override
    public Object getService() {
        return device;
    }

    @Override
    public String getIPAddress() {
        return "";
    }

    @Override
    public String getName() {
        return device.getName();
    }

    public String getP2PMAC() {
        return p2pMac;
    }

    public void setP2PMAC(String p2pMac) {
        this.p2pMac = p2pMac;
    }

    /**
     * The BLE MAC address of the advertisement.
     */
    public String getMAC() {
        return bleMac;
    }

    public long getRSSI() {
        return rssi;
    }

    /**
     * Time of the last advertisement seen, in milliseconds since the epoch.
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Whether the advertisement reported the TV as on rather than in standby.
     */
    public boolean isOn() {
        return isOn;
    }
}
