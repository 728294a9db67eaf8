package com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model;

/**
 * A point on the touch device. Its toString() form, "x,y", is what the TV receives.
 */
public class Coordinates {
    private final int x;
    private final int y;

    public Coordinates(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return x + "," + y;
    }
}
