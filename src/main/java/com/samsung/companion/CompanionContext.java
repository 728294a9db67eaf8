/*
 * Defines string keys in one shared namespace: each service key is the package prefix plus a dot
 * and a suffix, joined at compile time, so every class that reads these constants sees the same
 * values. The preferences name stands alone, without the prefix.
 */
package com.samsung.companion;

/**
 *
 * The following interface is used when details such as packages used in the application
 * is stored or set and is accessed later when required.
 */


public interface CompanionContext {
    // Packages
    public static final String COMPANION_PACKAGE = "com.samsung.companion";
    
    // SharedPreferences
    public static final String COMPANION_PREFERENCES = "companion_preferences";
     
    // Services
    public static final String COMPANION_APP_CORE_MANAGER = COMPANION_PACKAGE +
    		".APP_CORE_MANAGER";
        
    /**
     * Joining two constant strings yields another compile-time constant, so this resolves to
     * "com.samsung.companion.MULTI_MEDIA_SERVICE" and is inlined into the code that uses it; a
     * change to the prefix only reaches callers once they are recompiled.
     */
    public static final String MULTI_MEDIA_SERVICE = COMPANION_PACKAGE +
            ".MULTI_MEDIA_SERVICE";
    
    public static final String MULTI_MEDIA_QUEUE_TIMER = COMPANION_PACKAGE +
            ".MULTI_MEDIA_QUEUE_TIMER";

    public static final String FILE_LOADING_SERVICE = COMPANION_PACKAGE +
            ".FILE_LOADING_SERVICE";
    
    public static final String COMPANION_WIFI_SERVICE = COMPANION_PACKAGE +
     		".WIFI_SERVICE";
    
    public static final String TWONKY_CONTROLLER = COMPANION_PACKAGE +
            ".TWONKY_CONTROLLER";
     public static final String COMPANION_APP_KPI_SERVICE = COMPANION_PACKAGE +
     		".APP_KPI_SERVICE";
     
    public static final String COMPANION_TOAST_SERVICE = COMPANION_PACKAGE +
            ".TOAST_SERVICE";
    
    /**
     * The suffix here repeats the field name with its COMPANION_ prefix, unlike the wifi and toast
     * keys, so use the constant itself rather than deriving the string from the field name.
     */
    public static final String COMPANION_HTTP_CLIENT = COMPANION_PACKAGE +
            ".COMPANION_HTTP_CLIENT";
     
    
     
    // Services Interface names
     
    
    public static final String COMPANION_PAIRING_SERVICE = COMPANION_PACKAGE +
            ".PAIRING_SERVICE";
    
    public static final String COMPANION_DISCOVERY_SERVICE = COMPANION_PACKAGE +
            ".DISCOVERY_SERVICE";
    
    public static final String COMPANION_MULTI_SCREEN_SERVICE = COMPANION_PACKAGE +
            ".MULTI_SCREEN_SERVICE";
    
    public static final String COMPANION_CACHED_DIALOG_LISTENERS = COMPANION_PACKAGE +
            ".COMPANION_CACHED_DIALOG_LISTENERS";
    
    public static final String DLNA_SERVICE = COMPANION_PACKAGE +
            ".DLNA_SERVICE";
    
    /**
     * Like every suffix in this interface, this one is distinct, so no two keys resolve to the
     * same string.
     */
    public static final String COMPANION_PLAYER_MANAGER = COMPANION_PACKAGE +
            ".COMPANION_PLAYER_MANAGER";
                     
}
