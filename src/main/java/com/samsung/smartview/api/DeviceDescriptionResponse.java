package com.samsung.smartview.api;

/**
 * The TV's description, as GET /api/v2/ returns it: the device and the JSON string of features
 * it supports.
 */
public class DeviceDescriptionResponse {

    private DeviceDescriptionDevice device;
    private String isSupport;

    public DeviceDescriptionDevice getDevice() {
        return device;
    }

    public String getIsSupport() {
        return isSupport;
    }
}
