package com.pv.twonky.localserver;

import java.util.HashMap;
import java.util.Map;

/**
 * The options the local server starts with.
 */
public class LocalServerSettings {

    private final Map<LocalServerOption, String> mOptions = new HashMap<LocalServerOption, String>();

    public LocalServerSettings() {
    }

    /**
     * @param friendlyName the name the server announces, or null for the default
     * @param databaseDirectory where the server keeps its database, or null for the default
     * @param shareSettings the folders shared, or null for the default
     */
    public LocalServerSettings(String friendlyName, String databaseDirectory, ShareSettings shareSettings) {
        if (friendlyName != null) {
            setOption(LocalServerOption.FRIENDLY_NAME, friendlyName);
        }
        if (databaseDirectory != null) {
            setOption(LocalServerOption.DATABASE_DIRECTORY, databaseDirectory);
        }
        if (shareSettings != null) {
            setOption(LocalServerOption.CONTENT_DIRECTORY, shareSettings.toString());
        }
    }

    public void setOption(LocalServerOption option, String value) {
        mOptions.put(option, value);
    }

    /** The options set, by option. */
    public Map<LocalServerOption, String> getOptionMap() {
        return mOptions;
    }

    @Override
    public String toString() {
        return mOptions.toString();
    }
}
