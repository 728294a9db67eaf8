/*
 * Two renderer resolution choices, each holding a width-by-height string; setTVResolution compares
 * only the constant, never this string.
 */
package com.samsung.smartview.multimedia;

public enum TVResolutionOptions {

    TV_MAX_RESOLUTION("3840x2160"),
    FHD_RESOLUTION("1920x1080");

    String value;

    private TVResolutionOptions(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }
}
