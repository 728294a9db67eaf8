/*
 * Records which coaches were shown: none, Eden, Frame, or both.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

public enum CoachShown {
    NO_COACH_SHOWN,
    EDEN_COACH,
    FRAME_COACH,
    BOTH_COACH;
}
