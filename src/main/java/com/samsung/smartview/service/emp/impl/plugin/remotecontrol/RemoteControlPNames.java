/*
 * Bundle keys shared by RemoteControlEventHelper, which writes event arguments, and
 * RemoteControlPlugin, which reads them. Each key starts with "RemoteControlPNames:", so
 * KEY_HOLD_ENTITY is "RemoteControlPNames:KEY_HOLD_ENTITY", and three of the keys end in a model
 * class's full name.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.Coordinates;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.TouchOperation;

public interface RemoteControlPNames {

    String CLASS_NAME = RemoteControlPNames.class.getSimpleName() + ":";
    String COORDINATES_ENTITY = CLASS_NAME + Coordinates.class.getName();
    String TOUCH_OPERATION_ENTITY = CLASS_NAME + TouchOperation.class.getName();
    String KEY_OPERATION_ENTITY = CLASS_NAME + KeyOperation.class.getName();
    String KEY_HOLD_ENTITY = CLASS_NAME + "KEY_HOLD_ENTITY";
    String KEY_CODE_ENTITY = CLASS_NAME + "KEY_CODE_ENTITY";
    String KEY_STRING_ENTITY = CLASS_NAME + "KEY_STRING_ENTITY";

}
