/*
 * Names the three ways a key can be sent (click, press, release), each with a display string
 * returned by getName.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model;

public enum KeyOperation {
    CLICK("Click"), PRESS("Press"), RELEASE("Release");

    private final String name;

    public String getName() {
        return name;
    }

    private KeyOperation(String operation) {
        this.name = operation;
    }
}
