package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

/**
 * Most settings have a plain event name and a matching "_changed" name; the SET_ and _CHANGE_
 * constants hold the "_changed" form. ART_MODE_SET_EVENT and ARTMODE_STATUS_EVENT have no such
 * twin.
 */
public interface FrameSettingResponse extends FrameBaseResponse {

    /**
     * Values for brightness setting
     */
    public static final String BRIGHTNESS_EVENT                        = "brightness";
    public static final String BRIGHTNESS_SENSOR_SETTING_EVENT         = "brightness_sensor_setting";
    public static final String SET_BRIGHTNESS_EVENT                    = "brightness_changed";
    public static final String SET_BRIGHTNESS_SENSOR_SETTING_EVENT     = "brightness_sensor_setting_changed";

    /**
     * Values for color temperature setting
     */
    public static final String COLOR_TEMPERATURE_EVENT                 = "color_temperature";
    public static final String SET_COLOR_TEMPERATURE_EVENT             = "color_temperature_changed";

    /**
     * Values for bluetooth speaker setting
     */
    public static final String BT_SPEAKER_SETTING_EVENT                = "btspeaker_setting";
    public static final String BT_SPEAKER_SETTING_CHANGE_EVENT         = "btspeaker_setting_changed";

    /**
     * Values for ART Mode setting
     */
    public static final String ART_MODE_SET_EVENT                      = "art_mode_changed";

    /**
     * Values for Motion Timer setting
     */
    public static final String MOTION_TIMER_EVENT                      = "motion_timer";
    public static final String SET_MOTION_TIMER_EVENT                  = "motion_timer_changed";

    /**
     * Values for Motion Sensitivity setting
     */
    public static final String MOTION_SENSITIVITY_EVENT                = "motion_sensitivity";
    public static final String SET_MOTION_SENSITIVITY_EVENT            = "motion_sensitivity_changed";

    /**
     * Values for ART Mode status
     */
    public static final String ARTMODE_STATUS_EVENT                    = "artmode_status";


    /**
     * Additional Keys to check in response
     */
    class Keys {
        /**
         * Field names read from a setting reply, in addition to the event name.
         */
        public static final String STATUS  = "status";
        public static final String VALUE   = "value";
    }


    /**
     * Keys/Values to set response to be enabled/disabled
     */
    class Values {
        /**
         * Lowercase strings. Compare them exactly as stored, since "On" is not equal to ON under
         * String.equals.
         */
        public static final String ON  = "on";
        public static final String OFF = "off";
    }


    /**
     * @param error Error type if there is an error, otherwise null
     * @param event Setting Event Type
     * @param setting Setting value
     */
    void onResponse(String error, String event, FrameSettingsResponseData setting);

}
