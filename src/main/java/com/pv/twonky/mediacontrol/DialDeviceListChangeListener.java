package com.pv.twonky.mediacontrol;

/**
 * Told when the list of DIAL devices, or the status of one, changes.
 */
public interface DialDeviceListChangeListener {
    void onDialDeviceListChanged();
}
