/*
 * Receives a pin task's outcome: onSuccess when no error arose, otherwise onFail with the
 * PairingError.
 */
package com.samsung.smartview.service.pairing.pin;

import com.samsung.smartview.service.pairing.PairingError;

public interface PinCallback
{
   void onSuccess();

   void onFail( PairingError pairingError );
}
