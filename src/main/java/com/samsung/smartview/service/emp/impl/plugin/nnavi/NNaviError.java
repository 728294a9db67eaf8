/*
 * Maps the result string of an NNavi response to an error value through a lookup table that is
 * built once from each constant's lib name.
 */
package com.samsung.smartview.service.emp.impl.plugin.nnavi;

import java.util.HashMap;
import java.util.Map;

public enum NNaviError {
    BAD_REQUEST("0001"), SUCCESS("success");

    private static final Map<String, NNaviError> ERROR_MAP = new HashMap<String, NNaviError>();
    static {
        NNaviError[] errors = values();
        for (NNaviError error : errors) {
            ERROR_MAP.put(error.getLibName(), error);
        }
    }

    private final String libName;

    private NNaviError(String libName) {
        this.libName = libName;
    }

    public String getLibName() {
        return libName;
    }

    public static NNaviError fromLibName(String libName) {
        // Any other string, including null, gives SUCCESS, since on success the result field
        // carries the device UID itself.
        return ERROR_MAP.containsKey(libName) ? ERROR_MAP.get(libName) : SUCCESS;
    }

}
