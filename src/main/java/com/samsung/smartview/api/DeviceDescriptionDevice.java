/*
 * Holds a TV's device description as 22 string fields. Only the SmartHub agreement, country code
 * and Wi-Fi MAC have getters, and toString prints every field for logging. Nothing in the class
 * assigns the fields, so each stays null until it is set from outside, for instance by reflection.
 */
package com.samsung.smartview.api;

public class DeviceDescriptionDevice {

    private String model;
    private String networkType;
    private String msfVersion;
    private String wifiMac;
    private String smartHubAgreement;
    private String countryCode;
    private String OS;
    private String GamePadSupport;
    private String resolution;
    private String type;
    private String ip;
    private String id;
    private String duid;
    private String modelName;
    private String VoiceSupport;
    private String description;
    private String name;
    private String developerMode;
    private String firmwareVersion;
    private String developerIP;
    private String ssid;
    private String udn;

    public String getSmartHubAgreement() {
        return smartHubAgreement;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Returns the field wifiMac, even though the getter's name is capitalized differently from the
     * field.
     */
    public String getWiFiMac() {
        return wifiMac;
    }

    @Override
    public String toString() {
        // Prints all fields in declaration order under the label ClassPojo, and any field that was
        // never set prints as the text null.
        return "ClassPojo [model = " + model + ", networkType = " + networkType + ", msfVersion = " + msfVersion + ", wifiMac = " + wifiMac + ", smartHubAgreement = " + smartHubAgreement + ", countryCode = " + countryCode + ", OS = " + OS + ", GamePadSupport = " + GamePadSupport + ", resolution = " + resolution + ", type = " + type + ", ip = " + ip + ", id = " + id + ", duid = " + duid + ", modelName = " + modelName + ", VoiceSupport = " + VoiceSupport + ", description = " + description + ", name = " + name + ", developerMode = " + developerMode + ", firmwareVersion = " + firmwareVersion + ", developerIP = " + developerIP + ", ssid = " + ssid + ", udn = " + udn + "]";
    }

}
