/*
 * Runs pairing step 3 locally, with no HTTP request. It strips backslashes from the step-2 server
 * reply, passes the result to the native clientstep3, and returns that output as library content.
 * An empty native result gives LIBRARY_FAIL, and a non-empty one gives SUCCESS.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

import com.samsung.smartview.service.pairing.PairingParam;
import com.samsung.smartview.service.pairing.api.ISecurePairingApi;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

public class PairingStep3 extends PairingStep
{
   private final Logger logger = Logger.getLogger( PairingStep3.class.getName() );

   public PairingStep3( final String deviceId, final String applicationId, final HttpClient httpClient,
         final ISecurePairingApi securePairingApi )
   {
      super( deviceId, applicationId, httpClient, securePairingApi );
   }

   @Override
   protected PairingStepResponse innerExecute( final Bundle params ) throws URISyntaxException, IOException
   {
      logger.entering( this.getClass().getSimpleName(), "innerExecute", params );
      String step2Content = PairingParam.getLibraryContent( params );

      // Same unescaping as in PairingStep2: every backslash is dropped before the native call.
      step2Content = step2Content.replace( "\\", "" );
      String encodedStep3Content = securePairingApi.clientstep3( step2Content );
      PairingStepResponse response;
      // Only emptiness is tested, so any non-empty string is passed on as the encoded step-3
      // content.
      if( !encodedStep3Content.isEmpty() )
      {
         Bundle basicParams = new Bundle();
         PairingParam.setLibraryContent( basicParams, encodedStep3Content );
         response = new PairingStepResponse( PairingStepStatus.SUCCESS, basicParams );
      }
      else
      {
         response = new PairingStepResponse( PairingStepStatus.LIBRARY_FAIL );
      }
      return response;
   }
}
