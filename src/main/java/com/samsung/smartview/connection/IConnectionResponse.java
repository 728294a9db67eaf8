/*
 * Single callback through which a connection reports its result as loosely typed arguments.
 */
package com.samsung.smartview.connection;

public interface IConnectionResponse {

    void onComplete(Object...args);
}
