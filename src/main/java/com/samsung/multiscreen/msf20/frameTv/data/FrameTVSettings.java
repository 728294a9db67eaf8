/*
 * Holds the TV settings values together with the allowed range for several of them: minimum and
 * maximum brightness, minimum and maximum colour temperature, minimum and maximum motion
 * sensitivity, and a list of valid motion-timer values. The fields are package-private, and the
 * accessors read and write them directly. No setter checks a value against its range, so callers
 * have to keep each value inside its minimum and maximum themselves.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import java.util.List;

public class FrameTVSettings {
    boolean bluetoothSpeakerStatus;
    int brightnessValue;
    int colorTemperatureValue;
    int motionSensorTimerValue;
    int brightnessMin;
    int brightnessMax;
    int colorTempMin;
    int colorTempMax;
    /**
     * Stored by reference through the setter, so changes the caller makes to the list afterward
     * show through here. The field is null until the setter is called.
     */
    List<Integer> validMotionTimerValues;
    int motionSensitivityValue;
    int minMotionSensitivityValue;
    int maxMotionSensitivityValue;
    boolean brightnessSensorSetting;
    // TODO: quiet mode status / brightness indicator status

    public FrameTVSettings(boolean bluetoothSpeakerStatus, int brightnessValue, int colorTemperatureValue, int motionSensorTimerValue) {
        this.bluetoothSpeakerStatus = bluetoothSpeakerStatus;
        this.brightnessValue = brightnessValue;
        this.colorTemperatureValue = colorTemperatureValue;
        this.motionSensorTimerValue = motionSensorTimerValue;
    }

    /**
     * Every field starts at its Java default: 0 for the numbers, false for the flags and null for
     * the timer list.
     */
    public  FrameTVSettings () {
    }

    public boolean isBluetoothSpeakerStatus() {
        return bluetoothSpeakerStatus;
    }

    public void setBluetoothSpeakerStatus(boolean bluetoothSpeakerStatus) {
        this.bluetoothSpeakerStatus = bluetoothSpeakerStatus;
    }

    public int getBrightnessValue() {
        return brightnessValue;
    }

    public void setBrightnessValue(int brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public int getColorTemperatureValue() {
        return colorTemperatureValue;
    }

    public void setColorTemperatureValue(int colorTemperatureValue) {
        this.colorTemperatureValue = colorTemperatureValue;
    }

    public int getMotionSensorTimerValue() {
        return motionSensorTimerValue;
    }

    public void setMotionSensorTimerValue(int motionSensorTimerValue) {
        this.motionSensorTimerValue = motionSensorTimerValue;
    }

    public int getBrightnessMin() {
        return brightnessMin;
    }

    public void setBrightnessMin(int brightnessMin) {
        this.brightnessMin = brightnessMin;
    }

    public int getBrightnessMax() {
        return brightnessMax;
    }

    public void setBrightnessMax(int brightnessMax) {
        this.brightnessMax = brightnessMax;
    }

    public int getColorTempMin() {
        return colorTempMin;
    }

    public void setColorTempMin(int colorTempMin) {
        this.colorTempMin = colorTempMin;
    }

    public int getColorTempMax() {
        return colorTempMax;
    }

    public void setColorTempMax(int colorTempMax) {
        this.colorTempMax = colorTempMax;
    }

    public List<Integer> getValidMotionTimerValues() {
        return validMotionTimerValues;
    }

    public void setValidMotionTimerValues(List<Integer> validMotionTimerValues) {
        this.validMotionTimerValues = validMotionTimerValues;
    }

    public int getMotionSensitivityValue() {
        return motionSensitivityValue;
    }

    public int getMinMotionSensitivityValue()
    {
        return minMotionSensitivityValue;
    }

    public int getMaxMotionSensitivityValue()
    {
        return maxMotionSensitivityValue;
    }

    public void setMotionSensitivityValue(int motionSensitivityValue) {
        this.motionSensitivityValue = motionSensitivityValue;
    }

    public void setMinMotionSensitivityValue(int value) {
        this.minMotionSensitivityValue = value;
    }

    public void setMaxMotionSensitivityValue(int value) {
        this.maxMotionSensitivityValue = value;
    }

    public void setBrightnessSensorSetting(boolean brightnessSensorValue) {
        this.brightnessSensorSetting = brightnessSensorValue;
    }

    public boolean getBrightnessSensorSetting(){
        return this.brightnessSensorSetting;
    }
}
