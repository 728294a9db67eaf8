/*
 * Reasons a pairing step reports to its listener, including final outcomes and the SHOW_PIN_CODE
 * prompt.
 */
package com.samsung.smartview.connection;

public enum  PairingCloseReason {
    SUCCESS,
    PAIRING_TIMEOUT,
    PAIRING_UNKNOWN_ERROR,
    PAIRING_MAX_TRY_COUNT,
    PAIRING_RUNNING_ERROR,
    UNAVAILABLE,
    SERVER_NOTSTARTED,
    UNKNOWN, CANCELED, SHOW_PIN_CODE, TRY_AGAIN, AUTOCONNECT_NOT_SUCCESS
}
