package com.pv.twonky.localserver;

/**
 * The client devices the local server knows of.
 */
public interface ClientDevice {

    /** A client that has contacted the local server. */
    interface DiscoveredDevice {
        /** The key the server keeps the client under. */
        String getDeviceKey();

        /** The client's id (its address). */
        String getDeviceId();
    }

    /** A kind of client the local server has settings for. */
    interface SupportedDevice {
    }
}
