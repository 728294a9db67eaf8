/*
 * Carries the outcome of one pairing step together with a Bundle of extra values; the status-only
 * constructor supplies a new empty Bundle, so responses built that way always return a non-null
 * Bundle from getParams.
 */
package com.samsung.smartview.service.pairing.step;

import android.os.Bundle;

public class PairingStepResponse {

    private final PairingStepStatus stepStatus;
    private final Bundle params;

    public PairingStepResponse(PairingStepStatus stepStatus, Bundle params) {
        this.stepStatus = stepStatus;
        this.params = params;
    }

    public PairingStepResponse(PairingStepStatus stepStatus) {
        this.stepStatus = stepStatus;
        this.params = new Bundle();
    }

    public PairingStepStatus getStepStatus() {
        return stepStatus;
    }

    public Bundle getParams() {
        return params;
    }

    @Override
    public String toString() {
        return "PairingStepResponse{" +
                "stepStatus=" + stepStatus +
                ", params=" + params +
                '}';
    }
}
