package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

/**
 * FrameBaseResponse.
 * Class to handle common errors for all responses
 */
public interface FrameBaseResponse {


    /**
     * onError callback
     * This will invoke when there is an error with the request
     *
     * @param error     Error message text from the rest api
     * @param errorCode Error code from the rest api
     * @param id        Request id from the rest api
     */
    void onError(String id, String error, String errorCode);
}
