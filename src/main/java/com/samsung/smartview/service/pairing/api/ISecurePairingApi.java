/*
 * Declares three chained client-step calls that turn a pin code and server replies into strings,
 * and two byte-array calls that also take a counter.
 */
package com.samsung.smartview.service.pairing.api;

public interface ISecurePairingApi
{
   String clientstep1( String pinCode );

   String clientstep2( String step1Content, String pinCode );

   String clientstep3( String content );

   byte[] encryptbody1( byte[] serialNumber, byte[] serverStep1Text, int counter );

   byte[] decryptbody1( byte[] serialNumber, byte[] serverStep1Text, int counter );
}
