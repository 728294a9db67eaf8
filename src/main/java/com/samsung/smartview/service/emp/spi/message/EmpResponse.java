/*
 * Response message type that can carry a status code, stored as a serializable entry in its
 * parameter Bundle under the key from EmpStatusCode. Because the code lives in the bundle, a later
 * setParams call replaces it.
 */
package com.samsung.smartview.service.emp.spi.message;

import android.os.Bundle;

public class EmpResponse extends EmpMessage {
    public EmpResponse() {
        super();
    }

    public EmpResponse(Operation operation) {
        super(operation);
    }

    public EmpResponse(Operation operation, Bundle params) {
        super(operation, params);
    }

    public EmpStatusCode<?> getStatusCode() {
        return (EmpStatusCode<?>) getParams().get(EmpStatusCode.EMP_STATUS_CODE_KEY);
    }

    public void setStatusCode(EmpStatusCode<?> error) {
        getParams().putSerializable(EmpStatusCode.EMP_STATUS_CODE_KEY, error);
    }

    /**
     * A response without a status code counts as having no error; otherwise the code decides.
     */
    public boolean hasError() {
        EmpStatusCode<?> code = getStatusCode();
        return code == null ? false : code.hasError();
    }
}
