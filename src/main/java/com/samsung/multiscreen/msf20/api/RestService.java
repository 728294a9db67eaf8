/*
 * Declares the HTTP calls the app makes through Retrofit: reading a device description, two
 * versions of a search request, fetching program details by id, and posting an event log. Retrofit
 * generates the implementation, and each method only returns a Call that does nothing until it is
 * executed or enqueued. All responses are typed except the two searches, which return the raw body
 * for the caller to parse.
 */
package com.samsung.multiscreen.msf20.api;

import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.models.Event;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface RestService {

    /**
     * A path starting with a slash resolves against the host of the base URL and drops any path
     * the base URL has.
     */
    @GET("/api/v2/")
    Call<DeviceDescriptionResponse> getDeviceDescription();

    @GET("/searchall/service/v3/search")
    @Headers({"Content-Type: application/json;charset=UTF-8", "accept-encoding: true", "cache-control: false", "Accept: application/json"})
    Call<ResponseBody> searchv3(@Header("psid") String psid, @Header("smarttvclient") String smarttvClient, @Header("Atoken") String authtoken, @Query("sentence") String sentence, @Query("country") String countryCode, @Query("lang") String lang, @Query("modelid") String app_id, @Query("firmcode") String firm_code, @Query("timestamp") String timestamp, @Query("screen") String screen, @Query("modelgroup") String modelgroup);

    @GET("/searchall/service/v4/programs")
    @Headers({"Content-Type: application/json;charset=UTF-8", "accept-encoding: true", "cache-control: false", "Accept: application/json"})
    Call<ResponseBody> searchv4(@Header("psid") String psid, @Header("smarttvclient") String smarttvClient, @Header("Atoken") String authtoken, @Query("method") String method, @Query("sentence") String sentence, @Query("country") String countryCode, @Query("lang") String lang, @Query("modelid") String app_id, @Query("firmcode") String firm_code, @Query("timestamp") String timestamp, @Query("localtime") String localtime, @Query("screen") String screen, @Query("modelgroup") String modelgroup, @Query("dialog_id") String dialog_id, @Query("dialog_seq") String dialog_seq, @Query("status") String status, @Query("findex") String findex);

    /**
     * With no leading slash, this path is appended to the base URL's path; because encoded is
     * false, the program id is URL-encoded into the segment.
     */
    @GET("eden/service/v1/program/{pid}")
    Call<ProgramDetails> programInfo(@Header("AToken-CountryCode") String appCountry, @Header("AToken-Language") String appLang, @Header("AToken-ModelId") String appModelId, @Header("smarttvclient") String smartTvClient, @Path(value = "pid", encoded = false) String programId);

    /**
     * The Event is written as the request body by the converter the Retrofit instance was built
     * with.
     */
    @Headers("Content-Type: application/json")
    @POST("/log_event")
    Call<Event> logEvent(@Body Event event);
}
