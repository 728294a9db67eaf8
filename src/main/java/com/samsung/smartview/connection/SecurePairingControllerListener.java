/*
 * Receives every pairing result as a reason followed by an optional payload.
 */
package com.samsung.smartview.connection;

public interface SecurePairingControllerListener {
    void onComplete(Object...args);
}
