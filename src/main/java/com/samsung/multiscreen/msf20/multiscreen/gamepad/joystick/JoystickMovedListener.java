package com.samsung.multiscreen.msf20.multiscreen.gamepad.joystick;

/**
 * x and y are the stick's offset from its centre, at most radius away from it.
 */
public interface JoystickMovedListener {

    public void OnMoved(int x, int y, int radius);
    public void OnReleased();

}
