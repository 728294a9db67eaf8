/*
 * Update-type codes for updateContentsLists, which receives the type together with a position, a
 * category uuid and a result.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;

public interface FrameTVContentInterface {

    public final static int UPDATE_TV_CONTENTS = 0;
    public final static int UPDATE_SERVER_CONTENTS = 1;
    public final static int UPDATE_CATEGORY = 100;

    public final static int UPDATE_NEW_ITEM_ADDED = 101;
    public final static int UPDATE_TV_NEW_ITEM_ADDED = 102;
    public final static int UPDATE_STORE_SUBSCRIPTION_UI = 200;

    public void updateContentsLists(int type, int position, String catUuid, FrameTVResult frameTVResult);
}
