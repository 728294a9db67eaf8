/*
 * Declares a single no-argument onResponse callback that carries no data.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

public interface IFrameStoreSupport {
        public void onResponse();
}
