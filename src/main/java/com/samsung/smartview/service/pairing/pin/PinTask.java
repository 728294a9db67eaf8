/*
 * Base for pin-page HTTP tasks that run as Runnables. run builds an http URI from the host, the
 * secure-pairing port and the subclass's path, calls the subclass's innerRun, and reports the
 * resulting PairingError to the optional callback. A null error means success. An exception from
 * building the URI or from innerRun is logged and mapped to SERVER_NOTSTARTED when its cause is a
 * refused host connection, and to OTHER otherwise.
 */
package com.samsung.smartview.service.pairing.pin;

import com.samsung.smartview.ApplicationProperties;
import com.samsung.smartview.service.pairing.PairingError;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.HttpHostConnectException;

public abstract class PinTask implements Runnable
{
   protected static final String SCHEME = "http";

   protected static final String PATH = "/ws/apps/CloudPINPage";

   private final static String CLASS_NAME = ShowPinTask.class.getSimpleName();

   private final Logger logger = Logger.getLogger( ShowPinTask.class.getName() );

   protected final String hostIp;

   protected final HttpClient httpClient;

   /**
    * Null when the two-argument constructor is used; results are then still computed but not
    * reported.
    */
   private final PinCallback pinCallback;

   protected PinTask( final String hostIp, final HttpClient httpClient )
   {
      this.hostIp = hostIp;
      this.httpClient = httpClient;
      this.pinCallback = null;
   }

   protected PinTask( final String hostIp, final HttpClient httpClient, final PinCallback pinCallback )
   {
      this.hostIp = hostIp;
      this.httpClient = httpClient;
      this.pinCallback = pinCallback;
   }

   public final void run()
   {
      try
      {
         URI uri = new URI( SCHEME, null, hostIp, ApplicationProperties.getSecurePairingPort(), getPath(), null, null );
         dispatchCallback( innerRun( uri ) );
      }
      catch( Exception e )
      {
         logger.log( Level.WARNING, e.getMessage(), e );
         // Only the cause is checked, because the subclasses run their requests on an executor
         // whose ExecutionException wraps the connection failure as its cause.
         Throwable t = e.getCause();
         if( t instanceof HttpHostConnectException )
         {
            dispatchCallback( PairingError.SERVER_NOTSTARTED );
         }
         else
         {
            dispatchCallback( PairingError.OTHER );
         }
      }
   }

   private void dispatchCallback( PairingError pairingError )
   {
      // Without a callback the outcome is dropped; a null error goes to onSuccess and any other
      // value goes to onFail.
      if( pinCallback != null )
      {
         if( pairingError == null )
         {
            pinCallback.onSuccess();
         }
         else
         {
            pinCallback.onFail( pairingError );
         }
      }
   }

   protected abstract PairingError innerRun( final URI uri ) throws Exception;

   protected abstract String getPath();
}
