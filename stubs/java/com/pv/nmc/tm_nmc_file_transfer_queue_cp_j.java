package com.pv.nmc;

import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;

/**
 * Stand-in for the native file transfer queue (the library's JNI part, which can't be had). The
 * stand-in does no uploads or downloads, so the queue stays empty and adding answers
 * CP_ERR_NOT_IMPLEMENTED.
 */
public class tm_nmc_file_transfer_queue_cp_j {

    private static volatile tm_nmc_tansferQueueListener sListener;

    public static int tm_nmc_file_transfer_queue_add_jni(int type, String file, String bookmark, String title,
            String protocolInfo, String metadata, boolean chunked, String reserved, tm_int32_class_j id) {
        return tm_nmc_common_j.CP_ERR_NOT_IMPLEMENTED;
    }

    public static int tm_nmc_file_transfer_queue_move_jni(int from, int to) {
        return tm_nmc_common_j.CP_ERR_INVALID_INDEX;
    }

    public static int tm_nmc_file_transfer_queue_get_count_jni(tm_int32_class_j count) {
        count.Value = 0;
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    public static int tm_nmc_file_transfer_queue_list_jni(tm_string_class_j list) {
        list.Value = "";
        return tm_nmc_common_j.CP_ERR_NO_ERROR;
    }

    public static int tm_nmc_file_transfer_queue_cancel_jni(int id) {
        return tm_nmc_common_j.CP_ERR_INVALID_PARAM;
    }

    public static void setTansferQueueListener(tm_nmc_tansferQueueListener listener) {
        sListener = listener;
    }
}
