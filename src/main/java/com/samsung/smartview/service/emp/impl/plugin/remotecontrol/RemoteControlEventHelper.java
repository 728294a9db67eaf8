/*
 * Factory methods that build an Event for each RemoteControl operation and store the arguments in
 * the event's bundle. They use the RemoteControlPNames keys that RemoteControlPlugin reads back
 * when it builds the request body.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.Coordinates;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.TouchOperation;

public final class RemoteControlEventHelper implements RemoteControlPNames {

    private RemoteControlEventHelper() {
        // not called
    }

    /**
     * The key operation is stored as its name string and hold as a boolean; the plugin sends them
     * as param2 and param4, with keyCode as param3.
     */
    public static Event createSendRemoteKeyEvent(String keyCode, KeyOperation keyOperation, boolean hold) {
        final Event event = new Event(RemoteControlOperation.SEND_REMOTE_KEY);
        event.getBundle().putString(KEY_CODE_ENTITY, keyCode);
        event.getBundle().putString(KEY_OPERATION_ENTITY, keyOperation.getName());
        event.getBundle().putBoolean(KEY_HOLD_ENTITY, hold);
        return event;
    }

    /**
     * Create, destroy and input-end events carry no bundle data, so their request bodies hold only
     * the device UID.
     */
    public static Event createCreateTouchDeviceEvent() {
        return new Event(RemoteControlOperation.CREATE_TOUCH_DEVICE);
    }

    public static Event createProcessTouchDeviceEvent(TouchOperation touchOperation, Coordinates coord) {
        final Event event = new Event(RemoteControlOperation.PROCESS_TOUCH_DEVICE);
        event.getBundle().putString(TOUCH_OPERATION_ENTITY, touchOperation.getName());
        // The coordinates are sent as whatever their toString gives, so that format is what the TV
        // receives in param3.
        event.getBundle().putString(COORDINATES_ENTITY, coord.toString());
        return event;
    }

    public static Event createDestroyTouchDeviceEvent() {
        return new Event(RemoteControlOperation.DESTROY_TOUCH_DEVICE);
    }

    public static Event createSendKeyStringEvent(String keyString) {
        final Event event = new Event(RemoteControlOperation.SEND_KEY_STRING);
        event.getBundle().putString(KEY_STRING_ENTITY, keyString);
        return event;
    }

    public static Event createSendInputEndEvent() {
        return new Event(RemoteControlOperation.SEND_INPUT_END);
    }

}
