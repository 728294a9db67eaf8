package com.samsung.multiscreen.msf20.multiscreen.discovery;

import com.samsung.multiscreen.msf20.multiscreen.providers.Provider;

/**
 * Discovery Provider for notifying the devices found and lost for a provider
 */

public interface DiscoveryProviderListener {
    /**
     * device is the provider-specific object, for example TVINFO from DMRProvider.
     */
    void onDeviceFound(Provider provider, Object device);

    /**
     * device has the same type as in onDeviceFound for that provider.
     */
    void onLost(Provider provider, Object device);
}
