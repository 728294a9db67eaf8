/*
 * Contract for a session-bound cipher: an id plus string encryption and decryption.
 */
package com.samsung.smartview.service.emp.spi.secure;

public interface SecureContext {
    int getId();
    String encrypt(String contentToEncrypt);
    String decrypt(String contentToDecrypt);
}
