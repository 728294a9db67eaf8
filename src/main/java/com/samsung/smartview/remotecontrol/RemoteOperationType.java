/*
 * Operation names that backends compare case-insensitively, so "press" matches PRESS.
 */
package com.samsung.smartview.remotecontrol;

public enum RemoteOperationType {
    CLICK("Click"), PRESS("Press"), RELEASE("Release");
    private final String name;

    public String getName() {
        return name;
    }

    RemoteOperationType(String name) {
        this.name = name;
    }
}
