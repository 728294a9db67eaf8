/*
 * Wraps a RemoteControlError as the status of an EmpResponse. hasError is true for FAIL,
 * NOT_FOUND, PLR_FAIL, FULL and BAD_REQUEST. SUCCESS, PLR_TRUE and UNDEFINED report no error, so
 * an unrecognized result string is not treated as a failure.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

import com.samsung.smartview.service.emp.spi.message.EmpStatusCode;

public class RemoteControlStatusCode implements EmpStatusCode<RemoteControlError> {

    private static final long serialVersionUID = -6971787170838689680L;

    private final RemoteControlError error;

    public RemoteControlStatusCode(RemoteControlError error) {
        this.error = error;
    }

    @Override
    public RemoteControlError getError() {
        return error;
    }

    @Override
    public boolean hasError() {
        return error == RemoteControlError.FAIL
                || error == RemoteControlError.NOT_FOUND
                || error == RemoteControlError.PLR_FAIL
                || error == RemoteControlError.FULL
                || error == RemoteControlError.BAD_REQUEST;
    }

}
