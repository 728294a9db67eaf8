package com.pv.nmc;

import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

/**
 * Stand-in for the native device icon access (the library's JNI part, which can't be had). Neither
 * the local server nor the stand-in TVs' renderers describe icons, so every device has none.
 */
public class tm_device_icon_j {

    public static int tm_get_device_icon_count_jni(int context, tm_int32_class_j count) {
        count.Value = 0;
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    public static int tm_get_device_icon_info_jni(int context, int index, tm_int32_class_j width, tm_int32_class_j height,
            tm_string_class_j mimeType, tm_string_class_j uri) {
        return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
    }
}
