/*
 * Asks the host to show the pin page. It first GETs the page state and, unless the page is already
 * running on a first attempt, POSTs pin4 to the same URI and maps the reply status to a
 * PairingError. Both requests run on a one-thread executor, so the whole exchange is capped at 15
 * seconds, after which the task is interrupted and OTHER is returned. PinTask.run builds the URI
 * from getPath and reports the result to the callback.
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class ShowPinTask extends PinTask
{
   private final static String CLASS_NAME = ShowPinTask.class.getSimpleName();

   private final Logger logger = Logger.getLogger( ShowPinTask.class.getName() );

   private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
   private static final long TIMEOUT = 15;
   /**
    * Literal request body sent with the POST.
    */
   private static final String PIN4 = "pin4";

   /**
    * When true, a page that is already running is reported as RUNNING instead of being posted
    * again; passing false makes the task POST even over a running page.
    */
   private boolean firstTime = true;

   public ShowPinTask( final String hostIp, final HttpClient httpClient )
   {
      super( hostIp, httpClient );
   }

   public ShowPinTask( final String hostIp, final HttpClient httpClient, final PinCallback pinCallback )
   {
      super( hostIp, httpClient, pinCallback );
   }

   public ShowPinTask( final String hostIp, final HttpClient httpClient, final PinCallback pinCallback,
         final boolean firstTime )
   {
      super( hostIp, httpClient, pinCallback );
      this.firstTime = firstTime;
   }

   @Override
   protected PairingError innerRun( final URI uri ) throws Exception
   {
      logger.entering( CLASS_NAME, "innerRun", uri );
      ExecutorService executorService = Executors.newSingleThreadExecutor();
      Future<PairingError> future = executorService.submit( new Callable<PairingError>()
      {
         public PairingError call() throws Exception
         {
            HttpUriRequest httpGet = new HttpGet( uri );
            HttpResponse getResponse = httpClient.execute( httpGet );

            // The stream is parsed before consumeContent, because consuming it first would leave
            // nothing for the XML parser to read.
            PinCodeState pinCodeState = new PinCodeState( getResponse.getEntity().getContent() );
            getResponse.getEntity().consumeContent();

            // Example: state running with firstTime true returns RUNNING without posting; state
            // running with firstTime false, or state stopped, goes on to the POST.
            if( pinCodeState.isRunning() && firstTime )
            {
               return PairingError.RUNNING;
            }

            HttpPost httpPost = new HttpPost( uri );
            httpPost.setEntity( new StringEntity( PIN4 ) );

            HttpResponse postResponse = httpClient.execute( httpPost );

            StatusLine statusLine = postResponse.getStatusLine();
            postResponse.getEntity().consumeContent();
            logger.config( statusLine.toString() );

            // 201 counts as success and returns null, 500 maps to SERVER_NOTSTARTED, and any other
            // code, including 200, maps to OTHER.
            switch( statusLine.getStatusCode() )
            {
               case 201:
                  return null;
               case 500:
                  return PairingError.SERVER_NOTSTARTED;
               default:
                  return PairingError.OTHER;
            }
         }
      } );

      try
      {
         // Parse or request exceptions arrive here as an ExecutionException, whose cause
         // PinTask.run inspects.
         return future.get( TIMEOUT, TIME_UNIT );
      }
      catch( TimeoutException e )
      {
         logger.log( Level.WARNING, e.getMessage(), e );
         // Interrupts the worker so the pending GET or POST is no longer waited on.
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
      // The base page path itself, without the /run suffix that HidePinTask adds.
      return PATH;
   }
}
