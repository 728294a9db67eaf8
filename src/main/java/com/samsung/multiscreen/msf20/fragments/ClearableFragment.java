package com.samsung.multiscreen.msf20.fragments;

/**
 * Simple interface to indicate if a Fragment has data that needs to be cleared when it is removed from the screen
 */
public interface ClearableFragment {
    /**
     * Called when the fragment is removed from the screen.
     */
    void clearFragment();
}
