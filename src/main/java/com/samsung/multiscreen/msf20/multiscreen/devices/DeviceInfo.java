package com.samsung.multiscreen.msf20.multiscreen.devices;

import com.samsung.multiscreen.msf20.multiscreen.services.DeviceService;

/**
 * A device as one provider sees it: the provider's service and the id the device is known by
 * (its P2P MAC, or its IP address for old DMR TVs that report none).
 */
public class DeviceInfo {

    private DeviceService deviceService;

    private final String deviceId;

    public DeviceInfo(DeviceService deviceService, String deviceId) {
        this.deviceService = deviceService;
        this.deviceId = deviceId;
    }

    public DeviceService getDeviceService() {
        return deviceService;
    }

    public void setDeviceService(DeviceService deviceService) {
        this.deviceService = deviceService;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The name the provider's service reports, or null without a service.
     */
    public String getName() {
        return deviceService == null ? null : deviceService.getName();
    }
}
