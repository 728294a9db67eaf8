/*
 * Maps each player media kind to its UPnP item class string, which MediaShareWrapper.setMediaType
 * reads through package-private getValue.
 */
package com.samsung.smartview.multimedia;

public enum MediaTypeConstants {

    DMR_PLAYER_PHOTO("object.item.imageItem"),
    DMR_PLAYER_VIDEO("object.item.videoItem"),
    DMR_PLAYER_MUSIC("object.item.audioItem");

    String value;

    private MediaTypeConstants(String value) {
        this.value = value;
    }

    String getValue() {
        return this.value;
    }
}
