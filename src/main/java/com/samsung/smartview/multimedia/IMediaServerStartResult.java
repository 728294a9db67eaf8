/*
 * Generic callback that delivers one result of type R, for example Boolean from startServer.
 */
package com.samsung.smartview.multimedia;

public interface IMediaServerStartResult<R> {
    void onResult(R result);
}
