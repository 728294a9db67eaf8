/*
 * Enumerates the configuration options of the local server, each bound to the key string used to
 * name that option. toString yields that key, and fromString maps a key back to its constant, so
 * the two form a round trip used for option lookups. Each constant also carries a flag reported by
 * isRpcOption.
 */
package com.pv.twonky.localserver;

public enum LocalServerOption {
    LOG_SOURCES("v"),
    LOG_LEVEL("vlevel"),
    APP_DATA_DIRECTORY("appdata"),
    RM_HOME_DRIVE("rmhomedrive"),
    LANGUAGE("language"),
    CONTENT_DIRECTORY("contentdir"),
    CONTENT_DISCOVERY_MODE("contentdiscoverymode"),
    IGNORE_DIRECTORY("ignoredir"),
    COMPILATIONS_DIRECTORY("compilationsdir"),
    ALBUM_ART_DIRECTORY("albumartdir"),
    DISABLE_DUPLICATE_REMOVAL("disableduplicateremoval"),
    IGNORE_DIR_WITH_FILE("ignoredirwithfile"),
    ITUNES_LIBRARY("ituneslib"),
    FRIENDLY_NAME("friendlyname"),
    ENABLE_WEB_UI("enableweb"),
    FOLLOW_LINKS("followlinks"),
    DATABASE_DIRECTORY("dbdir"),
    RESTART_ON_NIC_CHANGE("nicrestart"),
    HTTP_PORT("httpport"),
    HTTP_REMOTE_PORT("httpremoteport"),
    DYN_DNS("dyndns"),
    IP("ip"),
    CONTENT_BASE("contentbase"),
    CACHE_DIR("cachedir"),
    CACHE_MAX_SIZE("cachemaxsize"),
    MAX_ITEMS("maxitems"),
    STACK_SIZE("stack_size"),
    CLEAR_CLIENTS_ON_RESTART("clearclientsonrestart"),
    DISABLE_LOCAL_SSDP("disablelocalssdp"),
    DISABLE_MEDIA_FUSION("disablemediafusion"),
    HTTP_SESSION_LIMIT("httpsessionlimit"),
    SCALER_MAX_PIXELS("scalermaxpixels"),
    CLEAR_CACHE_ON_RESTART("clearcacheonrestart"),
    DEFAULT_VIEW("defaultview"),
    IMPORT_DIR("importdir"),
    DISABLE_TIME_SEEK("disabletimeseek"),
    FLUSH_LOG_MESSAGE("flushlogmsg"),
    STREAM_BUFFER("streambuffer"),
    UPLOAD_ENABLED("uploadenabled"),
    UPLOAD_LIMIT("upnpuploadlimit"),
    SERVER_MANAGED_MUSIC_DIR("servermanagedmusicdir"),
    SERVER_MANAGED_PICTURE_DIR("servermanagedpicturedir"),
    SERVER_MANAGED_VIDEO_DIR("servermanagedvideodir"),
    UPLOAD_MAX_FILE_SIZE("uploadmaxfilesize"),
    UPLOAD_RESTRICTED_PROFILES("uploadrestrictedprofiles"),
    UPLOAD_REMOVABLE_MEDIA("rmupload"),
    DISABLE_SLEEP_MODE("disablesleepmode"),
    SECURE_FOLDER_PATH("secure_folder_path"),
    MEDIA_TYPE_FILTER("mediatypefilter"),
    PLATFORM("platform"),
    INI_NAME("ininame"),
    INI_PATH("inipath"),
    READ_ONLY("read_only"),
    SSDP_TTL("ssdpttl"),
    ENABLE_TLS("enabletls"),
    USER_ID("userid"),
    ENABLE_NMC_WEB_API("enablenmcwebapi"),
    CLIENT_AUTO_ENABLE("clientautoenable"),
    CODE_PAGE("codepage"),
    SCAN_TIME("scantime"),
    MEDIA_STATISTICS_ENABLED("mediastatisticsenabled"),
    MEDIA_STATISTICS_DIRECTORY("mediastatisticsdir"),
    AUTOSHARE("rmautoshare"),
    SUPPRESS_MENU("suppressmenu"),
    AGGREGATION("aggregation"),
    AGGREGATION_MODE("aggmode"),
    AUTO_UPDATE_INSTALL("autoupdateinstall"),
    REMOTE_ACCESS("remoteaccess"),
    REMOTE_ACCESS_FLASH("remoteaccessflash"),
    DTCP_SESSION_LIMIT("dtcpsessionlimit"),
    UPLOAD_DESTINATION_FRIENDLY_NAME("uploaddestinationfriendlyname"),
    HDRL_NEXT_READY_VALUE("hdrlnextreadyvalue"),
    ENABLE_NON_KEYFRAMES("enablenonkeyframetstgen"),
    DISABLE_MY_TWONKY("disablemytwonky"),
    INCLUDE_FOLDER("includefolder"),
    ENABLER_UI_SERVER("enableruiserver"),
    ENABLE_QUEUE_HANDLER_DEVICE("enablequeuehandlerdevice"),
    CLEAR_CLIENT_SONIC_CHANGE("clearclientsonnicchange"),
    LIMIT_DEVDESC_RESPONSES_IP("limit_devdesc_responses_ip"),
    LIMIT_DEVDESC_RESPONSES_UA("limit_devdesc_responses_ua"),
    INI_IGNORE_EMBEDDED_THUMBNAILS("ignore_embedded_thumbnails"),
    FORCE_INITIAL_SCAN("forceinitialscan"),
    CHROMECAST_RECEIVER_APP_ID("chromecast_receiver_app_id"),
    AUDIOBOOK_GENRES("audiobookgenres"),
    AUDIOBOOK_LOCATIONS("audiobooklocations"),
    SSDP_HEARTBEAT_PORT("ssdpheartbeatport"),
    SSDP_MULTICAST_PORT("ssdp_multicast_port"),
    TITLE_FROM_FILENAME_FOR_NON_UTF8("title_from_filename_for_non_utf8"),
    DISABLE_UNSUPPORTED_MARKER("disableunsupportedmarker"),
    DISABLE_PROXY_SERVER("disableproxyserver"),
    DISABLE_IP_REPORTING("disable_ip_reporting");

    /**
     * The option's key; it is not derived from the constant name (for example STACK_SIZE maps to
     * "stack_size" while HTTP_PORT maps to "httpport"), so keys must be kept as listed.
     */
    private final String mValue;
    /**
     * Set to true for every constant here, because each one is declared through the
     * single-argument constructor.
     */
    private final boolean mRpcOption;

    /**
     * Compares the trimmed argument with each constant's key, not its enum name, and returns null
     * when nothing matches. For example, " httpport " gives HTTP_PORT, while "HTTP_PORT" gives
     * null. A null argument throws NullPointerException at the trim call.
     */
    public static LocalServerOption fromString(String option) {
        for (LocalServerOption serverOption : LocalServerOption.values()) {
            if (serverOption.toString().equals(option.trim())) {
                return serverOption;
            }
        }
        return null;
    }

    /**
     * Delegates with the flag set to true, so only a constant declared with the two-argument form
     * could report false from isRpcOption.
     */
    LocalServerOption(String value) {
        this(value, true);
    }

    LocalServerOption(String value, boolean isRpcOption) {
        mValue = value;
        mRpcOption = isRpcOption;
    }

    /**
     * Returns the key rather than the constant name; fromString depends on this.
     */
    public String toString() {
        return mValue;
    }

    public boolean isRpcOption() {
        return mRpcOption;
    }
}
