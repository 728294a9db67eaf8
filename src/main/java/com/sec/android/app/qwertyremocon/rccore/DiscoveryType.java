/*
 * Names two discovery modes, normal and DMR, as plain enum constants.
 */
package com.sec.android.app.qwertyremocon.rccore;

public enum DiscoveryType {
    DISCOVERY_NORMAL,
    DISCOVERY_DMR
}
