package com.samsung.multiscreen.msf20.multiscreen.eden;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one app installed on the TV, an item of the ed.installedApp.get reply. isLock is
 * text ("true"/"false"), and may be missing.
 */
public class EdenInstalledApp {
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

    public String getName() {
        return name;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppType() {
        return appType;
    }

    /**
     * The icon's path on the TV, which ed.apps.icon turns into image data.
     */
    public String getIcon() {
        return icon;
    }

    public String getIsLock() {
        return isLock;
    }
}
