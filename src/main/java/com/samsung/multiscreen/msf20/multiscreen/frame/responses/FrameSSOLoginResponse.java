package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

/**
 * FrameSSOLoginResponse.
 */
public interface FrameSSOLoginResponse extends FrameBaseResponse {

    /**
     * SSO_LOGIN_STATUS_EVENT
     * will be fired once request is received by the TV
     */
    String SSO_LOGIN_STATUS_EVENT = "sso_login_status";

    /**
     * SSO_LOGIN_STATUS_CHANGED_EVENT
     * will be fired once request is received by the TV
     */
    String SSO_LOGIN_STATUS_CHANGED_EVENT = "sso_login_status_changed";


    /**
     * @param error Error type if there is an error, otherwise null
     * @param isSSOLoggedInStatus SSO logged in status
     */
    void onResponse(String error, boolean isSSOLoggedInStatus);


}
