/*
 * Callback through which the layout screen passes a matte name to its host.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

public interface SendMatte {
    public void sendMatte(String matte);
}
