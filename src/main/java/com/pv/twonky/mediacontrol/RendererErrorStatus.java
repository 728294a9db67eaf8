package com.pv.twonky.mediacontrol;

/**
 * Whether a renderer is in error, with the text code a renderer reports it by.
 */
public enum RendererErrorStatus {
    OK("OK"),
    ERROR_OCCURRED("ERROR_OCCURRED"),
    ERROR_HDMI_MIRRORING_DETECTED("ERROR_HDMI_MIRRORING_DETECTED");

    private final String mStringCode;

    RendererErrorStatus(String stringCode) {
        mStringCode = stringCode;
    }

    public String getStringCode() {
        return mStringCode;
    }
}
