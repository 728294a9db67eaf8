package com.pv.twonky.mediacontrol;

/**
 * The kinds of server URL a media server can be asked for ({@link ServerContext#getServerUrls}).
 */
public enum ServerType {
    /** Its HTTP addresses. */
    HTTP(0);

    final int mId;

    ServerType(int id) {
        mId = id;
    }
}
