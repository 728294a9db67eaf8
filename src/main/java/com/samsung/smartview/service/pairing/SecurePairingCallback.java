package com.samsung.smartview.service.pairing;

/**
 * Called on a pool thread. At most one method runs per pairing, and onSuccess may receive null.
 */
public interface SecurePairingCallback {
    /**
     * This is called if the secure pairing succeed
     * @param securePairingSessionInfo secure pairing parameters that should be stored to be reused
     * in the future for establishing a session with the host
     */
    void onSuccess(SecurePairingSessionInfo securePairingSessionInfo);

    /**
     * This is called if the secure pairing fail
     *
     * @param error Type of the pairing error
     */
    void onFail(PairingError error);
}
