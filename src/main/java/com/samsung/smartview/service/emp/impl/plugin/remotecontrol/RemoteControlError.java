/*
 * Result strings that a RemoteControl reply can carry, each mapped to a constant through a table
 * built once from the lib names.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

import java.util.HashMap;
import java.util.Map;

public enum RemoteControlError {
    SUCCESS("success"),
    FULL("full"),
    NOT_FOUND("notfound"),
    FAIL("fail"),
    PLR_FAIL("-1"),
    PLR_TRUE("1"),
    BAD_REQUEST("0001"),
    UNDEFINED("undefined");

    private static final Map<String, RemoteControlError> ERROR_MAP = new HashMap<String, RemoteControlError>();

    static {
        for (RemoteControlError error : values()) {
            ERROR_MAP.put(error.getLibName(), error);
        }
    }

    private final String libName;

    private RemoteControlError(String libName) {
        this.libName = libName;
    }

    public String getLibName() {
        return libName;
    }

    public static RemoteControlError fromLibName(String libName) {
        // Strings outside the table, and null, give UNDEFINED, which RemoteControlStatusCode does
        // not count as an error.
        return ERROR_MAP.containsKey(libName) ? ERROR_MAP.get(libName) : UNDEFINED;
    }

}
