/*
 * Outcome of a pairing step: success or one of four failure kinds.
 */
package com.samsung.smartview.service.pairing.step;

public enum PairingStepStatus {

    SUCCESS, LIBRARY_FAIL, CONNECTION_FAIL, SESSION_FAIL, HTTP_FAIL
}
