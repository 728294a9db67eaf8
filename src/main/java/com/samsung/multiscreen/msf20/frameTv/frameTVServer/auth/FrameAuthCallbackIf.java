/*
 * Receives a token request's outcome: an error constant and token string.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

public interface FrameAuthCallbackIf{
    public void onGetToken(FrameAuthError err, String token);
}
