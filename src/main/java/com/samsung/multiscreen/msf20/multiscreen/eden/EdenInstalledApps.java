/*
 * Gson model for a list of installed apps read from the JSON key "data". getApps returns an empty
 * list until a parsed payload or setApps replaces it.
 */
package com.samsung.multiscreen.msf20.multiscreen.eden;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EdenInstalledApps extends EdenData {
    @Expose
    @SerializedName("data")
    private List<EdenInstalledApp> data = new ArrayList<EdenInstalledApp>();

    /**
     * Returns the apps that are currently installed.
     */
    public List<EdenInstalledApp> getApps() {
        return data;
    }

    public void setApps(List<EdenInstalledApp> data) {
        this.data = data;
    }
}
