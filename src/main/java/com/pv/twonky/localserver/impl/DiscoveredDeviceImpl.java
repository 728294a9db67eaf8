/*
 * A client record is parsed line by line into a key and an id. A record lacking either is
 * rejected, and the values are reported unchanged.
 */
package com.pv.twonky.localserver.impl;

import com.pv.twonky.localserver.ClientDevice;

/**
 * A client the local server reported, read from one record of its client list: lines of
 * "name|value", among them "key" and "id".
 */
class DiscoveredDeviceImpl implements ClientDevice.DiscoveredDevice {

    private String mKey;
    private String mId;

    DiscoveredDeviceImpl(String record) {
        for (String line : record.split("\n")) {
            int bar = line.indexOf('|');
            // Lines with no bar, or with a bar in first place, are skipped. Only the first bar
            // splits a line, so "id|a|b" gives the id "a|b". A later key or id line overwrites an
            // earlier one.
            if (bar > 0) {
                String name = line.substring(0, bar).trim();
                String value = line.substring(bar + 1).trim();
                if (name.equals("key")) {
                    mKey = value;
                } else if (name.equals("id")) {
                    mId = value;
                }
            }
        }
        // Because the constructor throws here, neither getter can return null.
        if (mKey == null || mId == null) {
            throw new IllegalArgumentException("no client key and id in: " + record);
        }
    }

    @Override
    public String getDeviceKey() {
        return mKey;
    }

    @Override
    public String getDeviceId() {
        return mId;
    }

    @Override
    public String toString() {
        return mId + " (" + mKey + ")";
    }
}
