/*
 * Error kinds that the pairing service reports through the callback's onFail.
 */
package com.samsung.smartview.service.pairing;

public enum PairingError
{
    RUNNING,
    NOT_PAIRED,
    OTHER,
    SERVER_NOTSTARTED
}
