/*
 * Static helpers that store and read a message's request content string in its parameter Bundle
 * under the shared key.
 */
package com.samsung.smartview.service.emp.spi.message;

import android.os.Bundle;

public class EmpMessageParam {

    public static void setRequestContent(String content, Bundle requestParams) {
        requestParams.putSerializable(EmpMessagePNames.REQUEST_CONTENT, content);
    }

    /**
     * Returns null when no content was stored.
     */
    public static String getRequestContent(Bundle requestParams) {
        return requestParams.getString(EmpMessagePNames.REQUEST_CONTENT);
    }
}
