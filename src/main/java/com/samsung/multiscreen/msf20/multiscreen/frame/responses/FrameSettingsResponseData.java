package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

import java.util.List;

/**
 * A TV setting as the TV reports it: its value ("on"/"off" or a number, as text) and, for replies,
 * its range and the values it may take.
 */
public class FrameSettingsResponseData {
    private String value;
    private String min;
    private String max;
    private List<Integer> validValues;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setValidValues(List<Integer> validValues) {
        this.validValues = validValues;
    }
}
