/*
 * Holds the response header name that PairingStep2 reads to set the secure-mode flag.
 */
package com.samsung.smartview.service.pairing.step;

public interface PairingHttpHeaderNames
{
   static final String SECURE_MODE = "Secure-Mode";
}
