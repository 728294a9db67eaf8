/*
 * Event kinds delivered to IRemoteEventListener, each with a fixed code from 1000 to 1009 that
 * getCode returns.
 */
package com.samsung.smartview.remotecontrol;

public enum RemoteEvents {
    SHOW_KEYBOARD(1000),
    SYNC_KEYBOARD(1001),
    HIDE_KEYBOARD(1002),
    VOICE_HIDE(1003),
    VOICE_RECORDING(1004),
    VOICE_PROCESSING(1005),
    VOICE_INACTIVE(1006),
    TOUCH_ENABLED(1007),
    DISCONNECT(1008),
    REMOTE_READY(1009);

    private int code;

    private RemoteEvents(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
