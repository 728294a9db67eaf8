package com.samsung.multiscreen.msf20.multiscreen.eden;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one app of the TV's launcher bar, an item of the ed.edenApp.get reply, with the
 * content sections ("accelerators") it offers.
 */
public class EdenLauncherApp {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("appId")
    private String appId;
    @Expose
    @SerializedName("appType")
    private String appType;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("isLock")
    private String isLock;
    @Expose
    @SerializedName("accelerators")
    private List<EdenSection> accelerators = new ArrayList<EdenSection>();

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppType() {
        return appType;
    }

    public String getIcon() {
        return icon;
    }

    public String getIsLock() {
        return isLock;
    }

    public List<EdenSection> getAccelerators() {
        return accelerators;
    }
}
