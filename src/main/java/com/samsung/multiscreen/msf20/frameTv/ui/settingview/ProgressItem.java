/*
 * Plain holder pairing a color int with a float percentage.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.settingview;

public class ProgressItem {
    public int color;
    public float progressItemPercentage;

    public void setColor(int color) {
        this.color = color;
    }
}
