/*
 * Gson model of one tile from an Eden payload, holding its play action, app ids, display window,
 * icon and text. It implements EdenIcon by mapping the icon URL onto the icon field, so tiles can
 * be shown next to other icons. getType reports eden, the same value EdenApp returns, so the type
 * alone does not tell a tile from an app.
 */
package com.samsung.multiscreen.msf20.multiscreen.eden;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a tile App item.
 */
public class EdenTile implements EdenIcon {

    private String appName = "";
    @SerializedName("action_play_url")
    @Expose
    private String actionPlayUrl;
    @SerializedName("action_type")
    @Expose
    private String actionType;
    @SerializedName("appId")
    @Expose
    private String appId;
    private String deepLinkAppId;
    @SerializedName("appType")
    @Expose
    private String appType;
    /**
     * display_until and display_from are typed as Object, so Gson keeps whatever JSON value
     * appears in its own generic form. For example, a string stays a String and a number becomes a
     * Double.
     */
    @SerializedName("display_until")
    @Expose
    private Object displayUntil;
    @SerializedName("display_from")
    @Expose
    private Object displayFrom;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("liveLauncherType")
    @Expose
    private String liveLauncherType;
    @SerializedName("serviceId")
    @Expose
    private String serviceId;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("title")
    @Expose
    private String title;
    /**
     * A third app id kept beside appId and deepLinkAppId, read from the JSON key extra_app_id.
     */
    @SerializedName("extra_app_id")
    @Expose
    private String extraAppId;

    public String getActionPlayUrl() {
        return actionPlayUrl;
    }

    public void setActionPlayUrl(String actionPlayUrl) {
        this.actionPlayUrl = actionPlayUrl;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public Object getDisplayFrom() {
        return displayFrom;
    }

    public void setDisplayFrom(Object displayFrom) {
        this.displayFrom = displayFrom;
    }

    public Object getDisplayUntil() {
        return displayUntil;
    }

    public void setDisplayUntil(Object displayUntil) {
        this.displayUntil = displayUntil;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLiveLauncherType() {
        return liveLauncherType;
    }

    public void setLiveLauncherType(String liveLauncherType) {
        this.liveLauncherType = liveLauncherType;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Icon URL reads and writes go straight to icon, so setIconUrl also changes what getIcon and
     * toString report.
     */
    @Override
    public String getIconUrl() {
        return getIcon();
    }

    @Override
    public void setIconUrl(String iconUrl) {
        setIcon(iconUrl);
    }

    @Override
    public IconType getType() {
        return IconType.eden;
    }

    public String getDeepLinkAppId() {
        return deepLinkAppId;
    }

    public void setDeepLinkAppId(String deepLinkAppId) {
        this.deepLinkAppId = deepLinkAppId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getExtraAppId() {
        return extraAppId;
    }

    public void setExtraAppId(String extraAppId) {
        this.extraAppId = extraAppId;
    }

    /**
     * Every field except appName appears in the text.
     */
    @Override
    public String toString() {
        return "AppData{" +
                "actionPlayUrl=" + actionPlayUrl +
                ", actionType=" + actionType +
                ", appId='" + appId + '\'' +
                ", deeplinkAppId='" + deepLinkAppId + '\'' +
                ", appType='" + appType + '\'' +
                ", extraAppId='" + extraAppId + '\'' +
                ", displayFrom=" + displayFrom +
                ", displayUntil=" + displayUntil +
                ", icon='" + icon + '\'' +
                ", liveLauncherType='" + liveLauncherType + '\'' +
                ", serviceId='" + serviceId + '\'' +
                ", subtitle=" + subtitle +
                ", title=" + title +
                '}';
    }
}
