/*
 * Pairs an Operation with a Bundle of parameters to send to the TV; toString gives the operation
 * name.
 */
package com.samsung.smartview.service.common;

import android.os.Bundle;

import com.samsung.smartview.service.emp.spi.message.Operation;

public class Event {

    protected final Operation operation;
    protected final Bundle bundle;

    public Event(Operation operation) {

        this.operation = operation;
        bundle = new Bundle();
    }

    protected Event(Operation operation, Bundle bundle) {

        this.operation = operation;
        // The caller's bundle is copied, so later changes to it leave this event alone, while
        // getBundle returns the live bundle for filling in place.
        this.bundle = new Bundle(bundle);
    }

    public Operation getOperation() {
        return operation;
    }

    public Bundle getBundle() {
        return bundle;
    }

    @Override
    public String toString() {

        return operation.getName();
    }
}
