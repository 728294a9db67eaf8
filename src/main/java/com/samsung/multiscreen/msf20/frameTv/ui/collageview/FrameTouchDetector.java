/*
 * Callback interface whose one method receives the position of a touched item.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

public interface FrameTouchDetector {
    public void respondToUserTouch(int position);
}
