package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

import android.graphics.Bitmap;

/**
 * Callback through which a fragment hands its finished bitmap back to the host.
 */
public interface SendBitmap {
    /**
     * this method is used to get back matted bitmap from fragment
     */
    public void sendBitmap(Bitmap bitmap);


}
