package com.samsung.multiscreen.msf20.multiscreen.gamepad.joystick;

/**
 * pan and tilt are reported per stick, told apart by joyStickId.
 */
public interface JoystickMovedListener {

    public void OnMoved(int joyStickId, int pan, int tilt);
    public void OnReleased();

}
