package com.pv.twonky.metadata;

/**
 * Groups that devices can be labeled with. Unknown or missing group names
 * are mapped to {@link #TV}.
 */

public enum DeviceGroup {
    MUSIC("music"),
    MOBILE("mobile"),
    PC("pc"),
    TV("tv");

    private String mValue;

    private DeviceGroup(String val) {
        mValue = val;
    }

    private String getValue() {
        return mValue;
    }

    /**
     * Matches case-insensitively, so "Music" gives MUSIC; null or an unknown name such as "car"
     * gives TV.
     */
    public static DeviceGroup fromString(String deviceGroup) {
        if (deviceGroup != null) {
            for (DeviceGroup group : DeviceGroup.values()) {
                if (group.getValue().equalsIgnoreCase(deviceGroup)) {
                    return group;
                }
            }
        }
        return DeviceGroup.TV;
    }
}
