package com.pv.twonky.mediacontrol;

/**
 * A DIAL device the native layer found.
 */
public class DialDevice {
}
