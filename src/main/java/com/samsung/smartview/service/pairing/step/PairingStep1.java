/*
 * Runs pairing step 1. The native clientstep1 turns the pin code into a body that is POSTed with a
 * JSON content type to /ws/pairing with step=1. A 200 reply with a non-empty body is passed on as
 * library content for step 2. A null or empty native result stops the step with LIBRARY_FAIL
 * before any request is made, a 403 reply yields SESSION_FAIL, and any other reply yields
 * HTTP_FAIL.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

import com.samsung.smartview.ApplicationProperties;
import com.samsung.smartview.service.pairing.PairingHostType;
import com.samsung.smartview.service.pairing.PairingParam;
import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class PairingStep1 extends PairingStep
{
   private final Logger logger = Logger.getLogger( PairingStep1.class.getName() );

   public PairingStep1( final String deviceId, final String applicationId, final HttpClient httpClient,
         final ISecurePairingApi securePairingApi )
   {
      super( deviceId, applicationId, httpClient, securePairingApi );
   }

   @Override
   protected PairingStepResponse innerExecute( final Bundle params ) throws URISyntaxException, IOException,
         HttpHostConnectException
   {
      // params hold the pin code, so they are not logged
      logger.entering( this.getClass().getSimpleName(), "innerExecute" );
      PairingStepResponse response;
      String pinCode = PairingParam.getPinCode( params );
      PairingHostType hostType = PairingParam.getHostType( params );

      String step1Content = securePairingApi.clientstep1( pinCode );
      // Checked before the URI is built, so no request goes out without a library payload.
      if( step1Content == null || step1Content.isEmpty() )
      {
         return new PairingStepResponse( PairingStepStatus.LIBRARY_FAIL );
      }

      URI uri = new URI(
            DEFAULT_SCHEME,
            null,
            PairingParam.getHostIp( params ),
            ApplicationProperties.getSecurePairingPort(),
            DEFAULT_PATH,
            String.format( QUERY, 1, applicationId, deviceId, hostType.getType() ),
            null );

      HttpPost httpPost = new HttpPost( uri );
      httpPost.setHeader( new BasicHeader( "Content-Type", "application/json" ) );

      HttpEntity httpEntity = new StringEntity( step1Content );
      httpPost.setEntity( httpEntity );
      HttpResponse httpResponse = httpClient.execute( httpPost );

      // The whole body is read into a string first, so the status check below can also require it
      // to be non-empty.
      String responseContent = EntityUtils.toString( httpResponse.getEntity() );

      // A 200 with an empty body falls through to the final else and returns HTTP_FAIL.
      if( httpResponse.getStatusLine().getStatusCode() == 200 && !responseContent.isEmpty() )
      {
         Bundle basicParams = new Bundle();
         // The server reply is stored as library content, which PairingStep2 reads back as its
         // step-1 input.
         PairingParam.setLibraryContent( basicParams, responseContent );
         // Called in every branch so the connection is released whichever status came back.
         httpResponse.getEntity().consumeContent();

         response = new PairingStepResponse( PairingStepStatus.SUCCESS, basicParams );
      }
      else if( httpResponse.getStatusLine().getStatusCode() == 403 )
      {
         httpResponse.getEntity().consumeContent();
         response = new PairingStepResponse( PairingStepStatus.SESSION_FAIL );
      }
      else
      {
         httpResponse.getEntity().consumeContent();
         response = new PairingStepResponse( PairingStepStatus.HTTP_FAIL );
      }

      return response;
   }
}
