/*
 * Captures a serializable snapshot of a Device's description at construction. Boolean capabilities
 * are turned into the strings "true" or "false", and the other values are kept as the strings the
 * Device returns. Every field is a String, values are never refreshed after the constructor, and
 * only some fields have getters, while toString prints them all.
 */
package com.samsung.multiscreen.msf20.models;

import com.samsung.multiscreen.Device;

import java.io.Serializable;

public class DeviceDescriptionDevice implements Serializable {

    private String model;
    private String networkType;
    private String msfVersion;
    private String wifiMac;
    private String smartHubAgreement;
    private String countryCode;
    private String OS;
    private String GamePadSupport;
    private String resolution;
    private String id;
    private String VoiceSupport;
    private String description;
    private String name;
    private String developerMode;
    private String firmwareVersion;
    private String developerIP;
    private String ssid;
    private String udn;
    private String modelName;
    private String type;
    private String duid;
    private String ip;

    /**
     * Reads each property from the Device once; msfVersion is always "1.0" and OS is always null,
     * whatever the device reports.
     */
    public DeviceDescriptionDevice(Device device)
    {
        this.model = device.getModel();
        this.networkType = device.getNetworkType();
        this.msfVersion = "1.0"; 
        this.wifiMac = device.getWifiMac();
        // Goes through the private setter, which turns the boolean into "true" or "false".
        setSmartHubAgreement(device.isSmartHubAgreement());
        this.countryCode = device.getCountryCode();
        this.OS = null;
        // The gamepad and voice flags are converted inline in the same way as the smart hub flag.
        this.GamePadSupport = (device.isGamepadSupport())?"true":"false";
        this.resolution = device.getResolution();
        this.id = device.getId();
        this.VoiceSupport = (device.isVoiceSupport())?"true":"false";
        this.description = device.getDescription();
        this.name = device.getName();
        this.developerMode = device.getDeveloperMode();
        this.firmwareVersion = device.getFirmwareVersion();
        this.developerIP = device.getDeveloperIP();
        this.ssid = device.getSsid();
        this.udn = device.getUdn();
        this.modelName = device.getModelName();
        this.type = device.getType();
        this.duid = device.getDuid();
        this.ip = device.getIp();
    }
    public String getModel ()
    {
        return model;
    }



    public String getNetworkType ()
    {
        return networkType;
    }



    public String getModelName ()
    {
        return modelName;
    }

    public String getType ()
    {
        return type;
    }

    public String getDuid ()
    {
        return duid;
    }

    public String getIp ()
    {
        return ip;
    }

    /**
     * Called only from the constructor, so the stored string cannot change afterwards.
     */
    private void setSmartHubAgreement(boolean smartHubAgreement)
    {
        if (smartHubAgreement) {
            this.smartHubAgreement = "true";
        } else {
            this.smartHubAgreement = "false";
        }

    }
    public String getSmartHubAgreement ()
    {
        return smartHubAgreement;
    }

    public String getCountryCode ()
    {
        return countryCode;
    }

    public String getWiFiMac ()
    {
        return wifiMac;
    }

    /**
     * Lists every field, including those without getters, under the label ClassPojo; null values
     * print as "null".
     */
    @Override
    public String toString()
    {
        return "ClassPojo [model = "+model+", networkType = "+networkType+", msfVersion = "+msfVersion+", wifiMac = "+wifiMac+", smartHubAgreement = "+smartHubAgreement+", countryCode = "+countryCode+", OS = "+OS+", GamePadSupport = "+GamePadSupport+", resolution = "+resolution+", type = "+type+", ip = "+ip+", id = "+id+", duid = "+duid+", modelName = "+modelName+", VoiceSupport = "+VoiceSupport+", description = "+description+", name = "+name+", developerMode = "+developerMode+", firmwareVersion = "+firmwareVersion+", developerIP = "+developerIP+", ssid = "+ssid+", udn = "+udn+"]";
    }
}
