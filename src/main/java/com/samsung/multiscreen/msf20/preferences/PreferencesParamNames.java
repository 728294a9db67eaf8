/*
 * Holds the string keys under which the app saves its preferences, so that every class that reads
 * or writes a setting uses the same name. The first three keys are full literal names. The rest
 * are built from the interface's simple name plus a suffix, so renaming the interface changes
 * those keys and leaves values saved under the old names unreachable.
 */
package com.samsung.multiscreen.msf20.preferences;

public interface PreferencesParamNames 
{
	String KEY_AUTO_CONNECT = "com.samsung.multiscreen.msf20.activities.KEY_AUTO_CONNECT";
	String KEY_SHOW_TRACKPAD = "com.samsung.multiscreen.msf20.activities.KEY_SHOW_TRACKPAD";
	String LAST_DEVICE_ORIENTATION = "com.samsung.multiscreen.msf20.activities.LAST_DEVICE_ORIENTATION";
	
	/**
	 * This key has no dot after the class name and ends in an underscore, giving
	 * "PreferencesParamNamesdevice.country.code_". It is used as a prefix, so callers append a
	 * per-device part to it instead of using it alone.
	 */
	String DEVICE_COUNTRY_CODE_PREFIX = PreferencesParamNames.class.getSimpleName() + "device.country.code_";
	
	/**
	 * The last-connected-device keys below each hold one field of the same device and are expected
	 * to be written together, so they describe one TV.
	 */
	String LAST_CONNECTED_DEVICE_UDN = PreferencesParamNames.class.getSimpleName() + ".last.connected.device.udn";
	String LAST_CONNECTED_DEVICE_IP = PreferencesParamNames.class.getSimpleName() + ".last.connected.device.ip";
	String LAST_CONNECTED_DEVICE_NAME = PreferencesParamNames.class.getSimpleName() + ".last.connected.device.name";
	String LAST_CONNECTED_DEVICE_MODEL = PreferencesParamNames.class.getSimpleName() + ".last.connected.device.model";
	String LAST_CONNECTED_DEVICE_YEAR = PreferencesParamNames.class.getSimpleName() + ".last.connected.device.year";
	String LAST_PAIRED_DEVICE_INFO = PreferencesParamNames.class.getSimpleName() + ".last.paired.devices_info";
	String LAST_PAIRED_DEVICE = PreferencesParamNames.class.getSimpleName() + ".last.paired.device";
	
	/**
	 * This pair stores a service configuration together with its expiry.
	 */
	String KPI_SERVICE_CONFIG = PreferencesParamNames.class.getSimpleName() + ".serviceconfig";
	String KPI_SERVICE_EXPIRE = PreferencesParamNames.class.getSimpleName() + ".serviceexpire";
	
	String SHOW_COACH = PreferencesParamNames.class.getSimpleName() + ".showcoach";
	String SHOW_COLLAGE_COACH = PreferencesParamNames.class.getSimpleName() + ".showcollagecoach";
	String SHOW_FRAME_NOTIFICATION = PreferencesParamNames.class.getSimpleName() + ".showFrameNotification";
	String SHOW_COLLAGE_BROWSER_COACH = PreferencesParamNames.class.getSimpleName() + ".showcollagebrowsercoach";
	String SHOW_COLLAGE_IMAGE_COACH = PreferencesParamNames.class.getSimpleName() + ".showcollageimagecoach";
	
	String WIFIMAC = PreferencesParamNames.class.getSimpleName() + ".wifiMac";
	String APP_VERSION = PreferencesParamNames.class.getSimpleName() + ".appversion";
    String LAST_LANGUAGE = PreferencesParamNames.class.getSimpleName() + ".language";
    String REBIRTH = PreferencesParamNames.class.getSimpleName() + ".REBIRTH";
    String SHOW_SUBSCRIPTION_FREETRIAL = PreferencesParamNames.class.getSimpleName() + ".showSubscriptionFreeTrial";
    String NOT_SHOW_FRAMETV_VIEW_LAUNCH = PreferencesParamNames.class.getSimpleName() + ".showframetvviewlaunch";
    String HAS_SHOWN_SSO_LOGIN_POPUP = PreferencesParamNames.class.getSimpleName() + ".hasShownSSOLoginPopup";
    
	String LAST_CONNECTED_DEVICE_P2PMAC = PreferencesParamNames.class.getSimpleName() + ".last.connected.device.p2pmac";
    String LAST_CONNECTED_SSID = PreferencesParamNames.class.getSimpleName() + ".last.connected.ssid";
    
    /**
     * Like the country-code prefix, this key has no separating dot, so the stored name is
     * "PreferencesParamNamestv.securitykey".
     */
    String SECURITY_KEY = PreferencesParamNames.class.getSimpleName() + "tv.securitykey";

}
