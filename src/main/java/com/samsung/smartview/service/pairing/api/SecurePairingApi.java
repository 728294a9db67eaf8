/*
 * Binds the pairing interface to native code: every method is a JNI stub resolved from the
 * pairinglib-jni library. load() must bring that library into the process before any of the stubs
 * is called.
 */
package com.samsung.smartview.service.pairing.api;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class SecurePairingApi implements ISecurePairingApi
{
   private static final Logger logger = Logger.getLogger( SecurePairingApi.class.getName() );

   private static final String PAIRINGLIB_JNI_LIBRARY = "pairinglib-jni";

   /**
    * A missing library is only logged at SEVERE and not rethrown, so a failed load shows up later
    * as an UnsatisfiedLinkError from the first native call.
    */
   public void load()
   {
      try
      {
         System.loadLibrary( PAIRINGLIB_JNI_LIBRARY );
      }
      catch( UnsatisfiedLinkError e )
      {
         logger.logp( Level.SEVERE, SecurePairingApi.class.getSimpleName(), "loadLibrary", "PairingServiceImpl", e );
      }
   }

   @Override
   public native String clientstep1( String pinCode );

   @Override
   public native String clientstep2( String step1Content, String pinCode );

   @Override
   public native String clientstep3( String content );

   @Override
   public native byte[] encryptbody1( byte[] serialNumber, byte[] serverStep1Text, int counter );

   @Override
   public native byte[] decryptbody1( byte[] serialNumber, byte[] serverStep1Text, int counter );
}
