/*
 * Enumerates touch and key input phases, each carrying a lowercase wire name that getName returns
 * instead of the constant's own name.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model;

public enum TouchOperation {
    PRESS("press"), MOVE("move"), RELEASE("release"), KEY_PRESS("key_press"), KEY_RELEASE("key_release");

    public String getName() {
        return name;
    }

    private final String name;

    private TouchOperation(String name) {
        this.name = name;
    }
}
