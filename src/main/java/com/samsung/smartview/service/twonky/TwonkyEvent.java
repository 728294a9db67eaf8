/*
 * Event constants whose getFullName joins the enum's class name and the constant name with no
 * separator between them.
 */
package com.samsung.smartview.service.twonky;

public enum TwonkyEvent {

    TV_POWER_OFF, DISCONNECT;

    public static final String EXTRA_EXIT_ON_POWER_OFF = "EXTRA_EXIT_ON_POWER_OFF";

    public String getFullName() {
        return getClass().getName() + name();
    }
}
