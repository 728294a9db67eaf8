package com.pv.twonky.mediacontrol;

/**
 * The state of an application on a DIAL device.
 */
public enum DialAppStatus {
    RUNNING,
    INSTALLED,
    NOT_INSTALLED,
    ERROR
}
