/*
 * Callback that reports an image's position, album name and selected flag.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

public interface FragmentCommunication {
    public void respondToUserAction(int position, String categoryName, boolean mSelectedFlag);
}
