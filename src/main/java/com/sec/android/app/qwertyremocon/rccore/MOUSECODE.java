/*
 * Lists mouse button and wheel codes, with MOUSE_NONE meaning no button.
 */
package com.sec.android.app.qwertyremocon.rccore;

public enum MOUSECODE {
    MOUSE_NONE,
    MOUSE_LBUTTON,
    MOUSE_MBUTTON,
    MOUSE_RBUTTON,
    MOUSE_SLBUTTON,
    MOUSE_SRBUTTON,
    MOUSE_WHEEL_FORWARD,
    MOUSE_WHEEL_BACKWARD
}
