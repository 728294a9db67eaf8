/*
 * Base for the numbered pairing steps. Each step holds the device and application ids, an HTTP
 * client and the native pairing API. execute wraps the subclass's innerExecute so that its checked
 * exceptions become a PairingStepResponse. Such failures are logged and turned into
 * CONNECTION_FAIL for a refused host connection, or HTTP_FAIL for any other URI, protocol,
 * encoding or I/O error.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.HttpHostConnectException;

public abstract class PairingStep
{
   protected static final String DEFAULT_PATH = "/ws/pairing";
   /**
    * Positional format for step, app_id, device_id and type; for example step 1, app a, device d
    * and type t give step=1&app_id=a&device_id=d&type=t.
    */
   protected static final String QUERY = "step=%1$s&app_id=%2$s&device_id=%3$s&type=%4$s";

   protected static final String DEFAULT_SCHEME = "http";

   /**
    * The same query with request_id=0 appended, used by PairingStep2.
    */
   protected static final String QUERY_WITH_REQUEST_ID = QUERY + "&request_id=0";

   private final static String CLASS_NAME = PairingStep.class.getSimpleName();

   private final Logger logger = Logger.getLogger( PairingStep.class.getName() );

   protected final String deviceId;

   protected final String applicationId;

   protected final HttpClient httpClient;

   protected final ISecurePairingApi securePairingApi;

   public PairingStep( final String deviceId, final String applicationId, final HttpClient httpClient,
         final ISecurePairingApi securePairingApi )
   {
      this.deviceId = deviceId;
      this.applicationId = applicationId;
      this.httpClient = httpClient;
      this.securePairingApi = securePairingApi;
   }

   /**
    * Final so every step shares this error mapping; runtime exceptions are not caught and reach
    * the caller.
    */
   public final PairingStepResponse execute( final Bundle params )
   {
      PairingStepResponse response;
      try
      {
         response = innerExecute( params );
      }
      catch( HttpHostConnectException e )
      {
         response = onFail( "Socket exception", e );
      }
      catch( URISyntaxException e )
      {
         response = onFail( "Bad uri format", e );
      }
      catch( ClientProtocolException e )
      {
         response = onFail( "Client protocol exception", e );
      }
      catch( UnsupportedEncodingException e )
      {
         response = onFail( "Encoding not supported exception", e );
      }
      catch( IOException e )
      {
         response = onFail( "IO exception", e );
      }
      return response;
   }

   private PairingStepResponse onFail( String message, Throwable e )
   {
      logger.logp( Level.SEVERE, CLASS_NAME, "onFail", message, e );
      // The instanceof test mirrors the catch order, so only the HttpHostConnectException branch
      // yields CONNECTION_FAIL.
      return ( e instanceof HttpHostConnectException ) ? new PairingStepResponse( PairingStepStatus.CONNECTION_FAIL )
            : new PairingStepResponse( PairingStepStatus.HTTP_FAIL );
   }

   protected abstract PairingStepResponse innerExecute( final Bundle params ) throws URISyntaxException, IOException;
}
