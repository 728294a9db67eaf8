package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.Coordinates;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.TouchOperation;

/**
 * Bundle keys of the remote control events built by RemoteControlEventHelper.
 */
public interface RemoteControlPNames {

    /**
     * Every bundle key starts with this prefix, e.g. "RemoteControlPNames:KEY_ID_ENTITY".
     */
    String CLASS_NAME = RemoteControlPNames.class.getSimpleName() + ":";
    String COORDINATES_ENTITY = CLASS_NAME + Coordinates.class.getName();
    String TOUCH_OPERATION_ENTITY = CLASS_NAME + TouchOperation.class.getName();
    String KEY_OPERATION_ENTITY = CLASS_NAME + KeyOperation.class.getName();
    String KEY_HOLD_ENTITY = CLASS_NAME + "KEY_HOLD_ENTITY";
    /**
     * The view id of the remote's button, which CommandInfo maps to a key.
     */
    String KEY_ID_ENTITY = CLASS_NAME + "KEY_ID_ENTITY";
    String KEY_STRING_ENTITY = CLASS_NAME + "KEY_STRING_ENTITY";

}
