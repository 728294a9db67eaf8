/*
 * Field names and the version string used in the JSON bodies of NNavi requests and responses.
 */
package com.samsung.smartview.service.emp.impl.plugin.nnavi;

public interface NNaviConstants {

    String VERSION = "1.000";
    String PLUGIN_FIELD_NAME = "plugin";
    String VERSION_FIELD_NAME = "version";
    String API_FIELD_NAME = "api";
    String RESULT_FIELD_NAME = "result";

}
