/*
 * JSON field names for RemoteControl traffic: plugin, version, api and param1 to param4 go into
 * request bodies, result and api are read from replies, and event, data1 and data2 are read from
 * push messages.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol;

public interface RemoteControlConstants {
    String VERSION = "1.000";
    String PLUGIN_FIELD_NAME = "plugin";
    String VERSION_FIELD_NAME = "version";
    String API_FIELD_NAME = "api";
    String RESULT_FIELD_NAME = "result";
    String PARAM1_FIELD_NAME = "param1";
    String PARAM2_FIELD_NAME = "param2";
    String PARAM3_FIELD_NAME = "param3";
    String PARAM4_FIELD_NAME = "param4";
    String EVENT_FIELD_NAME = "event";
    String DATA1_FIELD_NAME = "data1";
    String DATA2_FIELD_NAME = "data2";
}
