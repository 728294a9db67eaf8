/*
 * Holds the name, id, type, icon location and lock flag of a TV app, copied from either an
 * installed-app record or a launcher-app record. It exposes the icon location through EdenIcon, so
 * apps can sit in the same icon lists as frame items. Only the launcher-app constructor keeps a
 * reference to its source record.
 */
package com.samsung.multiscreen.msf20.multiscreen.eden;

/**
 * This class represents a TV app which is retrieved from Eden.
 **/
public class EdenApp implements EdenIcon {

    String appName;
    String appId;
    String appType;
    String iconLocation;
    /**
     * The lock flag is kept as text, not a boolean, and both constructors store "false" when the
     * source reports null.
     */
    String isLock = "false";
    EdenLauncherApp app;

    /**
     * Leaves app null, so getApp returns null for apps built from an installed-app record.
     */
    public EdenApp(EdenInstalledApp app) {
        this.appName = app.getName();
        this.appId = app.getAppId();
        this.appType = app.getAppType();
        this.iconLocation = app.getIcon();
        this.isLock = app.getIsLock() != null ? app.getIsLock() : "false";
    }

    public EdenApp(EdenLauncherApp app) {
        this.app = app;
        this.appName = app.getName();
        this.appId = app.getAppId();
        this.appType = app.getAppType();
        this.iconLocation = app.getIcon();
        this.isLock = app.getIsLock() != null ? app.getIsLock() : "false";
    }

    public EdenLauncherApp getApp() {
        return app;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppType() {
        return appType;
    }

    public void setIconLocation(String iconImage) {
        this.iconLocation = iconImage;
    }

    public String getIconLocation() {
        return this.iconLocation;
    }

    public String getIsLock() {
        return this.isLock;
    }

    public void setIsLock(String isLock) {
        this.isLock = isLock;
    }

    /**
     * Both icon URL methods read and write iconLocation, so they stay in step with getIconLocation
     * and setIconLocation.
     */
    @Override
    public String getIconUrl() {
        return this.getIconLocation();
    }

    @Override
    public void setIconUrl(String iconUrl) {
        this.setIconLocation(iconUrl);
    }

    @Override
    public IconType getType() {
        return IconType.eden;
    }

}
