/*
 * Wraps an NNaviError as the status of an EmpResponse; only BAD_REQUEST counts as an error, so a
 * SUCCESS status reports none.
 */
package com.samsung.smartview.service.emp.impl.plugin.nnavi;

import com.samsung.smartview.service.emp.spi.message.EmpStatusCode;

public class NNaviStatusCode implements EmpStatusCode<NNaviError> {

    private static final long serialVersionUID = -6971787170838689680L;

    private final NNaviError error;

    public NNaviStatusCode(NNaviError error) {
        this.error = error;
    }

    @Override
    public NNaviError getError() {
        return error;
    }

    @Override
    public boolean hasError() {
        return error == NNaviError.BAD_REQUEST;
    }

}
