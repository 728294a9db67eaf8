package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

/**
 * Types of operations that are allowed for a remote control key event: Click,
 * Press and Release.
 */
public enum KeyOperation {
    /**
     * getName returns the display name, e.g. "Click", which is what event bundles carry.
     */
    CLICK("Click"),
    PRESS("Press"),
    RELEASE("Release");

    private final String name;

    public String getName() {
        return this.name;
    }
    private KeyOperation(String operation) {
       this.name = operation; 
    }
}
