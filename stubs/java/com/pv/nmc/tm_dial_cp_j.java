package com.pv.nmc;

import com.pv.twonky.mediacontrol.DialDevice;
import com.pv.types.tm_boolean_class_j;

/**
 * Stand-in for the native DIAL control point (the library's JNI part, which can't be had). The
 * stand-in TVs offer no DIAL service, so it finds no DIAL devices.
 */
public class tm_dial_cp_j {

    public static DialDevice[] tm_dial_get_dial_devices_jni() {
        return new DialDevice[0];
    }

    public static int tm_dial_is_app_installed_jni(String application, String device, tm_boolean_class_j installed,
            tm_boolean_class_j running) {
        return tm_nmc_common_j.CP_ERR_DEVICE_GONE;
    }

    public static int tm_dial_launc_dial_app_jni(String application, String device, String data) {
        return tm_nmc_common_j.CP_ERR_DEVICE_GONE;
    }

    public static int tm_dial_register_devices_change_listener_jni() {
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    public static int tm_dial_unregister_devices_change_listener_jni() {
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }
}
