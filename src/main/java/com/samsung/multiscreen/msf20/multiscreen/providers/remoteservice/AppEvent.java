/*
 * Lists application events, plus a nested set of error kinds that an event may carry. Each event
 * constant holds one mutable error slot, written by setError and read by getError.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

/**
 * An enumeration of the application events of an MSF client, each of which
 * may carry an {@link Error}.
 */
public enum AppEvent {
    REMOTE_BUTTON_TV_POWER_OFF,
    TV_POWER_OFF,
    DISCONNECT,
    SHOW_KEYBOARD,
    SYNC_KEYBOARD,
    HIDE_KEYBOARD,
    EMPTY,
    REMOVE_LAST_ITEM_HANDLER,
    MSF_SERVICE_LOST,
    REMOTE_DISCONNECTED;

    public static final String EXTRA_EXIT_ON_POWER_OFF = "EXTRA_EXIT_ON_POWER_OFF";

    /**
     * Enum constants are single shared instances, so every holder of a constant sees this value
     * and the last setError wins. It is null until set.
     */
    private Error error;

    public enum Error {
        ERROR_STARTED,
        ERROR_USE_AD_OFF,
        ERROR_FORCED,
        ERROR_RECORDING,
        ERROR_EMPTY_CH_LIST,
        ERROR_3D,
        ERROR_SOURCE_CONFLICT_AND_DISCONNECTED,
        ERROR_OTHER_MODE,
        ERROR_SOURCE_CONFLICT,
        ERROR_NOT_CONNECTED,
        ERROR_INVALID_DEVICE,
        ERROR_FAILED,
    }

    /**
     * For DISCONNECT this yields the binary class name followed by ".DISCONNECT".
     */
    public String getFullName() {
        return this.getClass().getName() + "."
                + this.name();
    }

    public void setError(Error error) {
        this.error = error;
    }

    public Error getError() {
        return this.error;
    }
}
