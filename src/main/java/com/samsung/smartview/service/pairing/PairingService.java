package com.samsung.smartview.service.pairing;

import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

/**
 * Both start methods return at once. The outcome arrives later through the callback on a worker
 * thread.
 */
public interface PairingService
{
    /**
     * Returns the secure pairing API
     *
     * @return The secure pairing API
     */
    ISecurePairingApi getSecurePairingApi();

    /**
     * Starts the pairing with the host without a pin code.
     *
     * @param hostIp          Host ip address
     * @param hostType        Host type
     * @param pairingCallback Pairing callback
     * @return The pairing task handler
     */
    PairingTask startPairing(String hostIp, PairingHostType hostType, SecurePairingCallback pairingCallback);

    /**
     * Establishes a secure session with the host by using the given pin code.
     *
     * @param hostIp          Host ip address
     * @param hostType        Host type
     * @param pin             Pin code
     * @param pairingCallback Pairing callback
     * @return The pairing task handler
     */
    PairingTask startSession(String hostIp, PairingHostType hostType, String pin, SecurePairingCallback pairingCallback);

    /**
     * Stops new pairings from being accepted. Tasks already submitted still run to completion.
     */
    void shutdown();
}
