package com.pv.twonky.mediacontrol;

import android.text.TextUtils;

/**
 * Name and version of a known server.
 */
public class KnownServer {

    private static final String TWONKY_SERVER = "Twonky";
    private final String mName;
    private final String mVersion;

    /**
     * Factory method to create a <code>KnownServer</code> from the provided item.
     *
     * @param knownServer the item must be the name, followed by a space and the version.
     * @return the instance created from the provide item.
     * @throws IllegalArgumentException when the provided item is <tt>null</tt>, empty or invalid.
     */
    public static KnownServer newInstance(String knownServer) throws IllegalArgumentException {
        if (TextUtils.isEmpty(knownServer)) {
            throw new IllegalArgumentException();
        }

        // Splitting at the last space lets names contain spaces: "My Server 1.0" gives the name
        // "My Server" and the version "1.0".
        int index = knownServer.lastIndexOf(' ');
        // Input without a space is rejected. A trailing space gives an empty version, and a lone
        // leading space gives an empty name.
        if(index == -1) {
            throw new IllegalArgumentException();
        }

        return new KnownServer(knownServer.substring(0, index), knownServer.substring(index + 1));
    }

    public KnownServer(String name, String version) {
        mName = name;
        mVersion = version;
    }

    public String getName() {
        return mName;
    }

    public String getVersion() {
        return mVersion;
    }

    /**
     * This is a case-sensitive prefix match on the name.
     */
    public boolean isTwonkyServer() {
        return mName == null ? false : mName.startsWith(TWONKY_SERVER);
    }
}
