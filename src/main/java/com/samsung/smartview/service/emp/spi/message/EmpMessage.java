/*
 * Pairs an operation with a Bundle of parameters and serves as the shared base of requests and
 * responses. Bundles passed in are copied in the constructor and in setParams. getParams hands
 * back the held bundle itself, so callers such as EmpResponse.setStatusCode add entries to it in
 * place.
 */
package com.samsung.smartview.service.emp.spi.message;

import android.os.Bundle;

public class EmpMessage {

    /**
     * Shared fallback for messages built without an operation, so getOperation does not return
     * null for them.
     */
    private static final Operation UNKNOWN = new Operation() {
        @Override
        public String getName() {
            return "Unknown";
        }
    };

    private Operation operation;
    private Bundle params;

    public EmpMessage() {
        this(UNKNOWN);
    }

    public EmpMessage(Operation operation) {
        this.operation = operation;
        this.params = new Bundle();
    }

    public EmpMessage(Operation operation, Bundle params) {
        this.operation = operation;
        // Copying keeps later changes to the caller's bundle out of this message, and changes to
        // this message out of the caller's bundle.
        this.params = new Bundle(params);
    }

    public Bundle getParams() {
        return params;
    }

    public void setParams(Bundle params) {
        this.params = new Bundle(params);
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    @Override
    public String toString() {
        return "EmpMessage{" +
                "operation=" + operation +
                ", params=" + params +
                '}';
    }
}
