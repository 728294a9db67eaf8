package com.pv.twonky.mediacontrol;

/**
 * What a renderer is doing: the UPnP AVTransport transport states, and CONTACT_LOST when it can't
 * be reached. The codes are those of the native layer.
 */
public enum RendererStatus {
    UNKNOWN(0),
    STOPPED(1),
    PLAYING(2),
    PAUSED_PLAYBACK(3),
    TRANSITIONING(4),
    NO_MEDIA_PRESENT(5),
    CONTACT_LOST(6);

    private final int mCode;

    RendererStatus(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /** The status of a native code; UNKNOWN for a code that names none. */
    public static RendererStatus fromCode(int code) {
        for (RendererStatus status : values()) {
            if (status.mCode == code) {
                return status;
            }
        }
        return UNKNOWN;
    }
}
