/*
 * Retrofit interface for two JSON calls: a GET that fetches a device description, and a POST that
 * sends an Event and expects an Event back.
 */
package com.samsung.smartview.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 
 * API Interface for Rest service.
 * 
 */
public interface RestService {

    
    @Headers({"Content-Type: application/json;charset=UTF-8","accept-encoding: true","cache-control: false", "Accept: application/json"})
    @GET("/api/v2/")
    Call<DeviceDescriptionResponse> getSmartHubFlag();
    
    @Headers("Content-Type: application/json")
    @POST("/log_event")
    Call<Event> logEvent(@Body Event body);
}
