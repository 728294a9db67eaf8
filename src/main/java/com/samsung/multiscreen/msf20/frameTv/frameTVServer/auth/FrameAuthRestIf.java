/*
 * Declares the Retrofit calls for the auth flow: fetching service domains for a country and
 * service, requesting a token, and sending a certificate signing request. The paths are relative,
 * so each resolves against the base URL of the Retrofit instance that creates this interface.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface FrameAuthRestIf {


    /**
     * Get service domains for a country and service
     */
    @Headers({"Content-Type: application/json; charset=utf-8",
            "Cache-Control: no-cache",
            "Accept-Encoding: gzip, deflate",
            "Accept: application/json; charset=utf-8"})
    @GET("gpm/provisioning/v1/countries/{country}/servicedomains/{service}")
    Call<FrameAuthenticator.GetServiceDomainsRequestResult> getServiceDomains(@Path("country") String country,
                                                                              @Path("service") String service);


    /**
     * Posts a body built by the caller and expects a response that Retrofit converts into
     * GetTokenResult.
     */
    @Headers({"Accept: application/json", "Cache-Control: no-cache"})
    @POST("sas/d/a/g")
    Call<FrameAuthenticator.GetTokenResult> getToken(@Body RequestBody requestBody);


    /**
     * Send Certificate Signing Request
     */
    @Headers({"Accept: text/plain", "Cache-Control: no-cache"})
    @POST("sas/c/r")
    Call<ResponseBody> sendCertSignRequest(@Body RequestBody requestBody);
}
