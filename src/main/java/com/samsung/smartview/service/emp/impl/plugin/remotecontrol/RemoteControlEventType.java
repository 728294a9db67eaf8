/*
 * Push event types, keyed by the integer code in a message's event field.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

public enum RemoteControlEventType {
    KEYBOARD_SHOW(100),
    KEYBOARD_HIDE(101),
    KEYBOARD_SYNC(102);

    private final int code;

    private RemoteControlEventType(int code) {
        this.code = code;
    }

    /**
     * Searches the constants one by one for the code; an unknown code gives null, and the plugin
     * then drops the message.
     */
    public static RemoteControlEventType valueOf(int code) {
        for (final RemoteControlEventType eventType : values()) {
            if (eventType.code == code) {
                return eventType;
            }
        }

        return null;
    }

}
