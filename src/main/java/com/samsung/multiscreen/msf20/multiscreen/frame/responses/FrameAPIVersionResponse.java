package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

/**
 * FrameAPIVersionResponse.
 *
 */
public interface FrameAPIVersionResponse extends FrameBaseResponse {

    /**
     * Event name the TV sends when it replies with its API version.
     */
    String API_VERSION_EVENT = "api_version";

    /**
     * @param error      Error type if there is an error, otherwise null
     * @param apiVersion API version
     */
    void onResponse(String error, String apiVersion);
}
