/*
 * Request message type; each constructor passes straight to EmpMessage, so defaults and bundle
 * copying match.
 */
package com.samsung.smartview.service.emp.spi.message;

import android.os.Bundle;

public class EmpRequest extends EmpMessage {
    public EmpRequest() {
        super();
    }

    public EmpRequest(Operation operation) {
        super(operation);
    }

    public EmpRequest(Operation operation, Bundle params) {
        super(operation, params);
    }
}
