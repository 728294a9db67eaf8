package com.samsung.multiscreen.msf20.multiscreen.discovery;

public interface IDiscoveryManager {
    /**
     * Only one listener is held, and setting a new one replaces the previous one.
     */
    public void setDiscoveryEventListener(DiscoveryEventListener discoveryEventListener);

    public void removeDiscoveryEventListener(DiscoveryEventListener discoveryEventListener);

    /**
     * Starts discovery process
     */
    public void startDiscovery();

    /**
     * Stops discovery process
     */
    public void stopDiscovery();

    /**
     * Checks found devices and see if we haven't seen them in a while to remove them
     */
    public void validateFoundDevices();

    /**
     * Starts discovery by provider
     */
    public void startDiscovery(Class<?> providerClass);

    /**
     * Stops discovery by provider
     */
    public void stopDiscovery(Class<?> providerClass);

    /**
     * Event kinds passed to DiscoveryEventListener.onDiscoveryUpdate along with the affected
     * device.
     */
    public enum DiscoveryEvent {
        ON_DEVICE_LOST,
        ON_DEVICE_FOUND
    }
}
