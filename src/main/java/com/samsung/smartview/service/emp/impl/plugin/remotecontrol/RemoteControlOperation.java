/*
 * Names each RemoteControl api call by the string sent in the api field, and maps that string back
 * to its constant when a reply is parsed.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

import com.samsung.smartview.service.emp.spi.message.Operation;

import java.util.HashMap;
import java.util.Map;

public enum RemoteControlOperation implements Operation, RemoteControlPNames {

    SEND_REMOTE_KEY("SendRemoteKey"),
    CREATE_TOUCH_DEVICE("CreateTouchDevice"),
    PROCESS_TOUCH_DEVICE("ProcessTouchDevice"),
    DESTROY_TOUCH_DEVICE("DestroyTouchDevice"),
    SEND_KEY_STRING("SendKeyString"),
    SEND_INPUT_END("SendInputEnd");

    private static final Map<String, RemoteControlOperation> MAP_BY_NAME = new HashMap<String, RemoteControlOperation>();

    static {
        for (RemoteControlOperation value : values()) {
            MAP_BY_NAME.put(value.name, value);
        }
    }

    private final String name;

    /**
     * Returns null for an unknown name; the response then has a null operation but still gets a
     * status code.
     */
    public static RemoteControlOperation fromValue(String operation) {
        return MAP_BY_NAME.get(operation);
    }

    private RemoteControlOperation(String operation) {
        this.name = operation;
    }

    @Override
    public String getName() {
        return name;
    }

}
