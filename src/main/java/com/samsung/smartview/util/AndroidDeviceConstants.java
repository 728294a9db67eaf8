/*
 * Preference keys under which AndroidDevice stores its probed values, plus the shell commands it
 * runs. The two getprop commands each print one property line. The features command prints a list
 * that is searched for the PROP_IRDA text.
 */
package com.samsung.smartview.util;

interface AndroidDeviceConstants {

	String PREFERENCE_KEY_WAS_INITED = "PREFERENCE_KEY_WAS_INITED";

	String PREFERENCE_KEY_DEVICE_TYPE = "PREFERENCE_KEY_DEVICE_TYPE";

	String PREFERENCE_KEY_IS_SUPPORT_TRUST_ZONE = "PREFERENCE_KEY_IS_SUPPORT_TRUST_ZONE";

	String PREFERENCE_KEY_IS_SUPPORT_DPLAYER = "PREFERENCE_KEY_IS_SUPPORT_DPLAYER";
	
	String PREFERENCE_KEY_IS_SUPPORT_VIEW = "PREFERENCE_KEY_IS_SUPPORT_VIEW";
	
	String PREFERENCE_KEY_IS_SUPPORT_IRDA = "PREFERENCE_KEY_IS_SUPPORT_IRDA";

	String PREFERENCE_DEVICE_UUID = "PREFERENCE_DEVICE_UUID";

	String PROP_TRUSTZONE = "getprop ro.hdcp2.rx";

	String PROP_DPLAYER = "getprop media.enable-commonsource";
	
	String PROP_IRDA = "com.sec.feature.irda_service";
	
	String DEVICE_FEATURES_LIST = "pm list features";

}
