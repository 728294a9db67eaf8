/*
 * Turns a FrameStoreError and a server response into one FrameTVResult, so callback code can share
 * a single success check. Being abstract, it implements none of the 13 FrameStoreCallbackIf
 * methods and leaves all of them to subclasses.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider.FrameStoreProvider;
import com.samsung.multiscreen.msf20.utils.Log;

public abstract class AbstractFrameStoreCallback implements FrameStoreCallbackIf {
    private static final String TAG = "AbstractFrameStoreCallback";
    // Utility method to check the response and error and broadcast, if necessary
    // @return FrameTVResult based on the error/valid response check

    public FrameTVResult checkResponse(FrameStoreError error, FrameStoreProvider.BaseStoreResponse resp, boolean broadcast) {
        FrameTVResult frameTVresult = FrameTVResult.ERROR_NONE;
        // Any error other than ERR_NONE takes priority over the response. It is converted, and
        // when broadcast is true it is sent out together with resp, which may still be null here.
        if (error != FrameStoreError.ERR_NONE) {
            frameTVresult = FrameTVResult.convert(error);
            if (broadcast) {
                Log.i(TAG, "Broadcast the error");
                FrameTVResult.broadcastFrameTVResult(frameTVresult, resp);
            } else {
                Log.e(TAG, "Don't broadcast the error");
            }
        } else {
            // With no error, a null response or one whose isValid is false gives
            // ERROR_FRAME_SERVER_NO_CONTENT. For example, (ERR_NONE, null, true) returns that
            // result and broadcasts nothing.
            if (!(resp!=null && resp.isValid())) {
                Log.e(TAG, "Server response invalid/No content: Error Message : " + error.getMsg());
                frameTVresult = FrameTVResult.ERROR_FRAME_SERVER_NO_CONTENT;
            } else {
                Log.i(TAG, "Valid Response!");
            }
        }
        return frameTVresult;
    }
}
