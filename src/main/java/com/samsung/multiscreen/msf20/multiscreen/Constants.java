/*
 * Holds one shared string constant, the key for an application IP.
 */
package com.samsung.multiscreen.msf20.multiscreen;

public class Constants {

    /**
     * Application IP
     */
    public static final String IP = "IP";
}
