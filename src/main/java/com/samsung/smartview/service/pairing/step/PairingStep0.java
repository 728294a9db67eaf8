/*
 * Runs pairing step 0: a GET to /ws/pairing on the host's secure-pairing port, with step=0 and the
 * app, device and host-type values in the query. Status 200 gives SUCCESS and any other status
 * gives HTTP_FAIL. No payload is carried forward, because the body is discarded.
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

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;

public class PairingStep0 extends PairingStep
{
   private final Logger logger = Logger.getLogger( PairingStep0.class.getName() );

   public PairingStep0( final String deviceId, final String applicationId, final HttpClient httpClient,
         final ISecurePairingApi securePairingApi )
   {
      super( deviceId, applicationId, httpClient, securePairingApi );
   }

   @Override
   protected PairingStepResponse innerExecute( final Bundle params ) throws URISyntaxException, IOException,
         HttpHostConnectException
   {
      logger.entering( this.getClass().getSimpleName(), "innerExecute", params );
      // The host type supplies the type query parameter through getType.
      PairingHostType hostType = PairingParam.getHostType( params );
      // This URI constructor quotes characters that are illegal in a query, such as spaces, but
      // leaves & and = as they are.
      URI uri = new URI(
            DEFAULT_SCHEME,
            null,
            PairingParam.getHostIp( params ),
            ApplicationProperties.getSecurePairingPort(),
            DEFAULT_PATH,
            String.format( QUERY, 0, applicationId, deviceId, hostType.getType() ),
            null );

      HttpUriRequest httpGet = new HttpGet( uri );

      HttpResponse response = httpClient.execute( httpGet );

      StatusLine statusLine = response.getStatusLine();
      // Consumed so the connection returns to the client before the next step reuses it.
      response.getEntity().consumeContent();

      // Only exactly 200 counts as success; for example, 204 returns HTTP_FAIL.
      return ( statusLine.getStatusCode() == 200 ) ? new PairingStepResponse( PairingStepStatus.SUCCESS )
            : new PairingStepResponse( PairingStepStatus.HTTP_FAIL );
   }
}
