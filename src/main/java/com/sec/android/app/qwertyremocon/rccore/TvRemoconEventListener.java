package com.sec.android.app.qwertyremocon.rccore;

/**
 * Receives what the remote-control core reports: devices found and lost by discovery, and the
 * results of connection and remote commands.
 */
public interface TvRemoconEventListener {

    /**
     * The events of the remote-control core. The native core reports them by ordinal
     * (RCEventID.values()[id]); inside the app they travel as their code (getInt), which getMSG
     * turns back into the event.
     */
    enum RCEventID {
        MSG_UPNP_DEVICE_ADDED(11),
        MSG_UPNP_DEVICE_DELETED(12),
        MSG_TV_CONNECT_SUCCESS(21),
        MSG_TV_CONNECT_FAIL(22),
        MSG_TV_DISCONNECT(23),
        MSG_AUTHENTICATE(31),
        MSG_AUTH_FULL(32),
        MSG_AUTH_DENY(33),
        MSG_AUTH_FAIL(34),
        MSG_TV_STATUS_KEYBOARD(41),
        MSG_TV_STATUS_REMOCON(42),
        MSG_KEYBOARD_SYNC(43);

        private final int code;

        RCEventID(int code) {
            this.code = code;
        }

        public int getInt() {
            return code;
        }

        /**
         * The event whose code this is, or null for a code no event has.
         */
        public static RCEventID getMSG(int code) {
            for (RCEventID id : values()) {
                if (id.code == code) {
                    return id;
                }
            }
            return null;
        }
    }

    void onDeviceDiscoveryCallback(RCEventID eid, TVINFO tvinfo);

    void onCommandResultCallback(RCEventID eid, int param1, int param2, String param3, byte[] param4);
}
