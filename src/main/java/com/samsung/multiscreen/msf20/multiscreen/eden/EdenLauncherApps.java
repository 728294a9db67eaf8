/*
 * Gson model for launcher apps read from the JSON key "data" into the apps field. The list starts
 * empty, and toString labels it data to match that key.
 */
package com.samsung.multiscreen.msf20.multiscreen.eden;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EdenLauncherApps extends EdenData {
    @Expose
    @SerializedName("data")
    private List<EdenLauncherApp> apps = new ArrayList<EdenLauncherApp>();

    public List<EdenLauncherApp> getApps() {
        return apps;
    }

    public void setApps(List<EdenLauncherApp> apps) {
        this.apps = apps;
    }

    @Override
    public String toString() {
        return "Data{" +
                "data=" + apps +
                '}';
    }
}
