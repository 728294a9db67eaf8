/*
 * Sends an HTTP DELETE to the pin page's run path on the host and turns the reply into a
 * PairingError, which PinTask.run then reports to the callback. The request runs on a one-thread
 * executor so the wait can be capped at 15 seconds. A null result means success (status 200), and
 * PairingError.OTHER covers any other status or a timeout.
 */
package com.samsung.smartview.service.pairing.pin;

import com.samsung.smartview.service.pairing.PairingError;

import java.net.URI;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

public class HidePinTask extends PinTask
{
   private final static String CLASS_NAME = HidePinTask.class.getSimpleName();

   private final Logger logger = Logger.getLogger( HidePinTask.class.getName() );

   private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
   /**
    * Upper bound, counted in TIME_UNIT seconds, on how long innerRun waits for the DELETE reply.
    */
   private static final long TIMEOUT = 15;

   public HidePinTask( final String hostIp, final HttpClient httpClient )
   {
      super( hostIp, httpClient );
   }

   public HidePinTask( final String hostIp, final HttpClient httpClient, final PinCallback pinCallback )
   {
      super( hostIp, httpClient, pinCallback );
   }

   @Override
   protected PairingError innerRun( final URI uri ) throws Exception
   {
      logger.entering( CLASS_NAME, "innerRun", uri );
      // A fresh single-thread executor for each call, shut down in finally, so it takes no further
      // work and its thread ends once the task finishes or is interrupted.
      ExecutorService executorService = Executors.newSingleThreadExecutor();
      Future<PairingError> future = executorService.submit( new Callable<PairingError>()
      {
         public PairingError call() throws Exception
         {
            HttpUriRequest httpDelete = new HttpDelete( uri );
            logger.fine( httpDelete.toString() );
            HttpResponse response = httpClient.execute( httpDelete );

            StatusLine statusLine = response.getStatusLine();
            // The body is consumed before returning so the client's connection is released for
            // later requests.
            response.getEntity().consumeContent();
            return ( statusLine.getStatusCode() == 200 ) ? null : PairingError.OTHER;
         }
      } );

      try
      {
         // Failures other than a timeout, such as an ExecutionException wrapping a request error
         // or an InterruptedException, propagate to PinTask.run, which maps them to a
         // PairingError.
         return future.get( TIMEOUT, TIME_UNIT );
      }
      catch( TimeoutException e )
      {
         logger.log( Level.WARNING, e.getMessage(), e );
         // Interrupts the worker so a stalled DELETE is no longer waited on once the timeout has
         // already produced OTHER.
         future.cancel( true );
         return PairingError.OTHER;
      }
      finally
      {
         executorService.shutdown();
      }
   }

   @Override
   protected String getPath()
   {
      // Resolves to /ws/apps/CloudPINPage/run, the path the DELETE is sent to.
      return PATH + "/run";
   }
}
