package com.samsung.multiscreen.msf20.adapters.Media;

/*
* Callback for item clicks in the media gallery pager and thumbnail list.
* */
public interface MediaGalleryViewPagerOnClickListener {
    /**
     * pos is an index into the gallery's media list. The thumbnail strip may pass -1.
     */
    void onItemClick(int pos);
}
