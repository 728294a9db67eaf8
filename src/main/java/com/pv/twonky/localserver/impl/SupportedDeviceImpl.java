package com.pv.twonky.localserver.impl;

import com.pv.twonky.localserver.ClientDevice;

/**
 * A kind of client the local server reported, as an id and a name.
 */
class SupportedDeviceImpl implements ClientDevice.SupportedDevice {

    private final String mId;
    private final String mName;

    SupportedDeviceImpl(String id, String name) {
        mId = id;
        mName = name;
    }

    @Override
    public String toString() {
        return mName + " (" + mId + ")";
    }
}
