package com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model;

/**
 * Key codes in declaration order. The hex comment on each constant equals its ordinal():
 * KEY_INVALID is 0x00, KEY_MENU 0x02 and KEY_POWERON 0x96. Any value taken from ordinal() changes
 * for every constant after the point where one is inserted, removed or moved. New keys therefore
 * belong at the end, just before KEY_MAX.
 */
public enum MBRKey {
    /**
     * Holds ordinal 0, so the first key with a real name starts at 0x01.
     */
    KEY_INVALID,             // 0x00
    KEY_JOYSTICK_OK,        // 0x01
    KEY_MENU,                // 0x02
    KEY_JOYSTICK_UP,        // 0x03
    KEY_JOYSTICK_DOWN,        // 0x04

    KEY_JOYSTICK_LEFT,          // 0x05
    KEY_JOYSTICK_RIGHT,          // 0x06
    KEY_3,                // 0x07
    KEY_VOLUP,        // 0x08
    KEY_4,                    // 0x09

    KEY_5,            // 0x0A
    KEY_6,            // 0x0B
    KEY_VOLDOWN,        // 0x0C
    KEY_7,                // 0x0D
    KEY_8,                    // 0x0E

    KEY_9,            // 0x0F
    KEY_MUTE,            // 0x10
    KEY_CHDOWN,        //0x11
    KEY_0,                //0x12
    KEY_CHUP,                    //0x13

    KEY_PRECH,            // 0x14
    KEY_GREEN,            // 0x15
    KEY_YELLOW,            // 0x16
    KEY_CYAN,                // 0x17
    KEY_STEP,                    // 0x18

    KEY_DEL,            // 0x19
    KEY_ADDDEL,    // 0x1A
    KEY_SOURCE,        // 0x1B
    KEY_TV,                // 0x1C
    KEY_AUTO,                    // 0x1D

    KEY_MOIP,            // 0x1E
    KEY_PMENU,            // 0x1F
    KEY_INFO,                // 0x20
    KEY_PIP_ONOFF,    // 0x21
    KEY_PIP_SWAP,                    // 0x22

    KEY_PIP_ROTATE,            // 0x23
    KEY_PLUS100,            // 0x24
    KEY_PIP_INPUT,                // 0x25
    KEY_CAPTION,    // 0x26
    KEY_PIP_STILL,                    // 0x27

    KEY_AD,            // 0x28
    KEY_PMODE,            // 0x29
    KEY_SOUND_MODE,                // 0x2A
    KEY_NR,    // 0x2B
    KEY_SMODE,                    // 0x2C

    KEY_TTX_MIX,            // 0x2D
    KEY_EXIT,            // 0x2E
    KEY_ENTER,                // 0x2F
    KEY_PIP_SIZE,    // 0x30
    KEY_MAGIC_CHANNEL,                    // 0x31

    KEY_PIP_SCAN,            // 0x32
    KEY_PIP_CHUP,            // 0x33
    KEY_PIP_CHDOWN,                // 0x34
    KEY_DEVICE_CONNECT,    // 0x35
    KEY_HELP,                    // 0x36

    KEY_ANTENA,            // 0x37
    KEY_CONVERGENCE,            // 0x38
    KEY_11,                // 0x39
    KEY_12,    // 0x3A
    KEY_AUTO_PROGRAM,                    // 0x3B

    KEY_FACTORY,            // 0x3C
    KEY_3SPEED,            // 0x3D
    KEY_SCROLL_UP,                // 0x3E
    KEY_ASPECT,    // 0x3F
    KEY_EMANUAL,                    // 0x40

    KEY_GAME,            // 0x41
    KEY_SCROLL_RIGHT,            // 0x42
    KEY_STILL_PICTURE,                // 0x43
    KEY_DTV,    // 0x44
    KEY_FAVCH,                    // 0x45
    KEY_REWIND,                // 0x46
    KEY_STOP,                // 0x47
    KEY_PLAY,                    // 0x48
    KEY_FF,            // 0x49
    KEY_REC,    // 0x4A
    KEY_PAUSE,                    // 0x4B
    KEY_TOOLS,                // 0x4C
    KEY_SCROLL_LEFT,                    // 0x4D
    KEY_LINK,            // 0x4E
    KEY_FF_,    // 0x4F
    KEY_GUIDE,                    // 0x50
    KEY_REWIND_,                // 0x51
    KEY_ANGLE,                    // 0x52
    KEY_RESERVED1,            // 0x53
    KEY_ZOOM1,    // 0x54
    KEY_PROGRAM,                    // 0x55
    KEY_BOOKMARK,                // 0x56
    KEY_SCROLL_DOWN,                    // 0x57
    KEY_RETURN,            // 0x58
    KEY_SUB_TITLE,    // 0x59
    KEY_CLEAR,                    // 0x5A
    KEY_VCHIP,                // 0x5B
    KEY_REPEAT,                    // 0x5C
    KEY_DOOR,            // 0x5D
    KEY_OPEN,    // 0x5E
    KEY_WHEEL_LEFT,                    // 0x5F
    KEY_POWER,            // 0x60
    KEY_SLEEP,                // 0x61
    KEY_2,    // 0x62
    KEY_DMA,                    // 0x63
    KEY_TURBO,            // 0x64
    KEY_1,        // 0x65
    KEY_FM_RADIO,            // 0x66
    KEY_MTS,    // 0x67
    KEY_PCMODE,                    // 0x68
    KEY_TTX_SUBFACE,            // 0x69
    KEY_CH_LIST,            // 0x6A
    KEY_RED,    // 0x6B
    KEY_DNIe,                    // 0x6C
    KEY_SRS,        // 0x6D
    KEY_CONVERT_AUDIO_MAINSUB,            // 0x6E
    KEY_MDC,    // 0x6F
    KEY_SEFFECT,                    // 0x70
    KEY_DVR,            // 0x71
    KEY_DTV_SIGNAL,    // 0x72
    KEY_LIVE,            // 0x73
    KEY_PERPECT_FOCUS,                    // 0x74
    KEY_HOME,            // 0x75
    KEY_ESAVING,    // 0x76
    KEY_WHEEL_RIGHT,            // 0x77
    KEY_CONTENTS,            // 0x78
    KEY_VCR_MODE,        // 0x79
    KEY_CATV_MODE,    // 0x7A
    KEY_DSS_MODE,        // 0x7b
    KEY_TV_MODE,            // 0x7c
    KEY_DVD_MODE,        // 0x7d
    KEY_STB_MODE,        // 0x7e
    KEY_CALLER_ID,    // 0x7f
    KEY_SCALE,            // 0x80
    KEY_ZOOM_MOVE,    // 0x81
    KEY_CLOCK_DISPLAY,    // 0x82
    KEY_AV1,            // 0x83
    KEY_SVIDEO1,         // 0x84
    KEY_COMPONENT1,       // 0x85
    KEY_SETUP_CLOCK_TIMER,         // 0x86
    KEY_COMPONENT2,         // 0x87
    KEY_MAGIC_BRIGHT,         // 0x88
    KEY_DVI,             // 0x89
    KEY_HDMI,              // 0x8a
    KEY_W_LINK,          // 0x8b
    KEY_DTV_LINK,         // 0x8c
    KEY_RESERVED5,         // 0x8d
    KEY_APP_LIST,        // 0x8e
    KEY_BACK_MHP,         // 0x8f
    KEY_ALT_MHP,    // 0x90
    KEY_DNSe,                    // 0x91
    KEY_RSS,        // 0x92
    KEY_ENTERTAINMENT,            // 0x93
    KEY_ID_INPUT,    // 0x94
    KEY_ANYNET,                    // 0x95
    KEY_POWERON, // 0x96
    /**
     * Constants from here on have no hex comment, but their codes continue by ordinal: KEY_ANYVIEW
     * is 0x97, KEY_MS 0x98 and KEY_MORE 0x99.
     */
    KEY_ANYVIEW,
    KEY_MS,
    KEY_MORE,
    KEY_PANNEL_POWER,
    KEY_PANNEL_CHUP,
    KEY_PANNEL_CHDOWN,
    KEY_PANNEL_VOLUP,
    KEY_PANNEL_VOLDOWN,
    KEY_PANNEL_ENTER,
    KEY_PANNEL_MENU,
    KEY_PANNEL_SOURCE,
    KEY_AV2,
    KEY_AV3,
    KEY_SVIDEO2,
    KEY_SVIDEO3,
    KEY_ZOOM2,
    KEY_PANORAMA,
    KEY_4_3,
    KEY_16_9,
    KEY_DYNAMIC,
    KEY_STANDARD,
    KEY_MOVIE1,
    KEY_CUSTOM,


    /**
     * Worked positions for checking the later entries: KEY_CUSTOM is 0xAD, KEY_TILT 0xAE,
     * KEY_EZ_VIEW 0xAF and KEY_3D 0xB0. Blank lines in the list do not skip a code.
     */
    KEY_TILT,
    KEY_EZ_VIEW,
    KEY_3D,

    KEY_AUTO_ARC_RESET,
    KEY_AUTO_ARC_LNA_ON,
    KEY_AUTO_ARC_LNA_OFF,
    KEY_AUTO_ARC_ANYNET_MODE_OK,
    KEY_AUTO_ARC_ANYNET_AUTO_START,
    KEY_AUTO_FORMAT,
    KEY_DNET,
    KEY_HDMI1,
    KEY_AUTO_ARC_CAPTION_ON,
    KEY_AUTO_ARC_CAPTION_OFF,
    KEY_AUTO_ARC_PIP_DOUBLE,
    KEY_AUTO_ARC_PIP_LARGE,
    KEY_AUTO_ARC_PIP_SMALL,
    KEY_AUTO_ARC_PIP_WIDE,
    KEY_AUTO_ARC_PIP_LEFT_TOP,
    KEY_AUTO_ARC_PIP_RIGHT_TOP,
    KEY_AUTO_ARC_PIP_LEFT_BOTTOM,
    KEY_AUTO_ARC_PIP_RIGHT_BOTTOM,
    KEY_AUTO_ARC_PIP_CH_CHANGE,
    KEY_AUTO_ARC_AUTOCOLOR_SUCCESS,
    KEY_AUTO_ARC_AUTOCOLOR_FAIL,
    KEY_AUTO_ARC_C_FORCE_AGING,
    KEY_AUTO_ARC_USBJACK_INSPECT,
    KEY_AUTO_ARC_JACK_IDENT,
    KEY_NINE_SEPERATE,
    KEY_ZOOM_IN,
    KEY_ZOOM_OUT,

    KEY_MIC,
    KEY_HDMI2,
    KEY_HDMI3,

    KEY_AUTO_ARC_CAPTION_KOR,
    KEY_AUTO_ARC_CAPTION_ENG,

    KEY_AUTO_ARC_PIP_SOURCE_CHANGE,
    KEY_HDMI4,

    KEY_AUTO_ARC_ANTENNA_AIR,
    KEY_AUTO_ARC_ANTENNA_CABLE,
    KEY_AUTO_ARC_ANTENNA_SATELLITE,

    KEY_AUTO_ARC_CIP_TEST,


    KEY_AUTO_ARC_CH_CHANGE,
    KEY_AUTO_ARC_START_MBR_TEST,
    KEY_AUTO_ARC_PVR_RECORDING_TEST,
    KEY_AUTO_ARC_PVR_PLAY_TEST,
    KEY_AUTO_ARC_PVR_DELETE_ALL,
    KEY_AUTO_ARC_HOTEL_INTERACTIVE,

    KEY_AUTO_ARC_PIC_SND_TEST_START,
    KEY_AUTO_ARC_PIC_SND_TEST_END,
    KEY_PICTURE_HIDE,
    KEY_AUTO_ARC_CH_CHANGE_2ND_TUNER,

    KEY_PANNEL_FUNCTION,
    KEY_PANNEL_REMOTE_POWER,
    KEY_PANNEL_MUTE,
    KEY_PANNEL_PIP,

    KEY_AUTO_ARC_AUTOCOLOR_VIDEO,
    KEY_AUTO_ARC_AUTOCOLOR_PC,
    KEY_AUTO_ARC_AUTOCOLOR_COMP,

    KEY_AUTO_ARC_COLOR_WHEEL_INDEX,
    KEY_AUTO_ARC_EEPROM_COPY,
    KEY_AUTO_ARC_TIME_CLEAR,
    KEY_AUTO_ARC_PLAY_INTERNAL_TEST_PATTERN,

    KEY_TV_SNS,
    KEY_SEARCH,
    KEY_DOTCOM,
    KEY_BS,
    KEY_CS,
    KEY_AUTO_ARC_PIP_SOUND_CHANGE_MAIN,
    KEY_AUTO_ARC_PIP_SOUND_CHANGE_SUB,

    KEY_BT_CONTENTSBAR,
    KEY_BT_NUMBER,
    KEY_BT_HOTKEY,
    KEY_BT_DEVICE,
    KEY_BT_TRIGGER,
    KEY_BT_VOICE,
    KEY_FAMILYHUB,
    KEY_CAMERA,
    KEY_BT_COLOR_MECHA,
    KEY_MBR_SETUP,
    KEY_MBR_WATCH_TV,
    KEY_MBR_WATCH_MOVIE,
    KEY_MBR_SETUP_CONFIRM,
    KEY_USBHUB_SWITCH,
    KEY_MBR_SETUP_FAILURE,
    KEY_BT_ALLSHARE,

    KEY_BT_SAMSUNG_APPS,

    KEY_HOTEL_LANGUAGE,
    KEY_HOTEL_ROOMCONTROL,
    KEY_HOTEL_TVGUIDE,
    KEY_HOTEL_MOVIES,

    KEY_BT_DUALVIEW,

    KEY_GLOBAL,
    KEY_CONCIERGE,
    KEY_CONTEXT,
    KEY_PAGE_LEFT,
    KEY_PAGE_RIGHT,
    KEY_SOCCER_MODE,
    KEY_STB_POWER,
    KEY_WIFI_PAIRING,

//Don't add KEY code below this line
    KEY_MAX;
}
