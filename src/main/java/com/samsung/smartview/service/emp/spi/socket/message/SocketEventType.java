/*
 * Lists socket events and their wire names. The static block indexes the constants by name so that
 * fromAction can map an incoming event string back to its constant.
 */
package com.samsung.smartview.service.emp.spi.socket.message;

import java.util.HashMap;
import java.util.Map;

public enum SocketEventType {

    CONNECT("connect"),
    DISCONNECT("disconnect"),

    CALL_COMMON("callCommon"),
    RECEIVE_COMMON("receiveCommon"),
    REGISTER_PUSH("registerPush"),
    RECEIVE_PUSH("receivePush");

    private static final Map<String, SocketEventType> ACTION_TYPE_MAP = new HashMap<>();

    private final String eventName;

    static {
        for (SocketEventType e : SocketEventType.values()) {
            ACTION_TYPE_MAP.put(e.eventName, e);
        }
    }

    SocketEventType(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Matching is exact and case-sensitive: "receivePush" gives RECEIVE_PUSH, while "ReceivePush"
     * or any unlisted name gives null.
     */
    public static SocketEventType fromAction(String action) {
        return ACTION_TYPE_MAP.get(action);
    }
}
