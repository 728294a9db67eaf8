/*
 * Receives backend events; AppCoreRemoteControl passes its payload with a null input type.
 */
package com.samsung.smartview.remotecontrol;

import com.samsung.multiscreen.RemoteControl;

public interface IRemoteEventListener {

    void onRemoteEvent(RemoteEvents remoteEvent, Object object, RemoteControl.InputType inputType);
}
