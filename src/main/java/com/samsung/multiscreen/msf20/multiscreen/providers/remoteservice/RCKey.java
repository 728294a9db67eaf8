/*
 * Enumerates remote control keys, each tied to an integer shadow key value that getShadowValue
 * renders as a hexadecimal string. Values are not unique: several pairs, such as KEY_UP and
 * KEY_JOYSTICK_UP, share one value. The constants are also not ordered by value, so neither
 * ordinal nor value identifies a key.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

/**
 * Remote control keys with their shadow key values.
 */
public enum RCKey {

    // STB
    STB_MENU(0x01),
    KEY_RETURN(0x09),
    KEY_1(0x0a),
    KEY_2(0x0b),
    KEY_3(0x0c),
    KEY_4(0x0d),
    KEY_5(0x0e),
    KEY_6(0x0f),
    KEY_7(0x10),
    KEY_8(0x11),
    KEY_9(0x12),
    KEY_0(0x13),
    KEY_PLUS100(0x14),
    /**
     * KEY_MINUS repeats KEY_PLUS100's value, so both render as "0x14".
     */
    KEY_MINUS(0x14),
    KEY_JOYSTICK_OK(0x24),
    KEY_ENTER(0x24),
    /**
     * Written in decimal, unlike its neighbours. getShadowValue renders it as "0x4e7".
     */
    KEY_COLOR(1255),
    KEY_RED(0x43),
    KEY_GREEN(0x44),
    KEY_YELLOW(0x45),
    KEY_CYAN(0x46),
    KEY_HOME(0x47),
    KEY_SOURCE(0x48),
    KEY_CH_LIST(0x49),
    KEY_MUTE(0x4a),
    KEY_VOLDOWN(0x4b),
    KEY_VOLUP(0x4c),
    KEY_CHDOWN(0x5f),
    KEY_CHUP(0x60),
    KEY_JOYSTICK_UP(0x6f),
    KEY_UP(0x6f),
    KEY_JOYSTICK_LEFT(0x71),
    KEY_LEFT(0x71),
    KEY_JOYSTICK_RIGHT(0x72),
    KEY_RIGHT(0x72),
    KEY_JOYSTICK_DOWN(0x74),
    KEY_DOWN(0x74),
    KEY_POWER(0x7c),
    /**
     * BD_KEY_POWER and KEY_POWER share a value but remain separate constants. Code that compares
     * constants, such as CommandInfo's reverse lookup, tells them apart.
     */
    BD_KEY_POWER(0x7c),
    KEY_MENU(0x85),
    KEY_REPEAT(0x89),
    KEY_GUIDE(0x8a),
    KEY_ASPECT(0x8c),
    KEY_PMODE(0x8d),
    KEY_HDMI(0x8f),
    KEY_USBHUB_SWITCH(0x90),
    KEY_EMANUAL(0x92),
    /**
     * KEY_TOOLS sits out of numeric order between larger values, so a constant's place in this
     * list has no link to its value.
     */
    KEY_TOOLS(0x87),
    KEY_MORE(0x94),
    KEY_FACTORY(0x95),
    KEY_SLEEP(0x96),
    KEY_TV(0x99),
    KEY_DTV(0x9a),
    KEY_STB_POWER(0x9b),
    KEY_ADDDEL(0x9c),
    KEY_CONVERGENCE(0x9e),
    KEY_BT_COLOR_MECHA(0x9f),
    KEY_STILL_PICTURE(0xa0),
    KEY_BT_TRIGGER(0xa1),
    KEY_BT_HOTKEY(0xa2),
    KEY_BT_DEVICE(0xa3),
    KEY_BT_CONTENTSBAR(0xa4),
    KEY_GAME(0xa5),
    KEY_PIP_CHUP(0xa7),
    KEY_PIP_CHDOWN(0xa8),
    KEY_ANTENA(0xa9),
    KEY_AUTO_PROGRAM(0xaa),

    KEY_LINK(0xac),


    KEY_STOP(0xae),
    KEY_REC(0xaf),
    KEY_REWIND(0xb0),
    KEY_ANGLE(0xb1),
    KEY_WHEEL_LEFT(0xb2),
    KEY_WHEEL_RIGHT(0xb3),


    KEY_CONTENTS(0xb4),
    KEY_EXIT(0xb6),
    KEY_MBR_TV(0xb7),
    KEY_MBR_STB_GUIDE(0xb8),
    KEY_MBR_BD_POPUP(0xb9),
    KEY_MBR_BDDVD_POWER(0xba),
    KEY_MBR_SETUP_FAILURE(0xbb),
    KEY_MBR_SETUP(0xbc),
    KEY_MBR_WATCH_TV(0xbd),
    KEY_PRECH(0xbe),
    KEY_FAVCH(0xbf),
    KEY_RECOMMEND_SEARCH_TOGGLE(0xc0),
    KEY_BT_NUMBER(0xc1),
    KEY_16_9(0xc2),
    KEY_MTS(0xc3),
    KEY_INFO(0xc4),
    KEY_SMODE(0xc5),
    KEY_3SPEED(0xc6),
    KEY_3D(0xc7),
    KEY_TTX_MIX(0xc8),
    KEY_SRS(0xc9),
    KEY_WIFI_PAIRING(0xca),
    KEY_PLAY(0xd0),
    KEY_PAUSE(0xd1),
    KEY_BT_DUALVIEW(0xd2),
    KEY_BT_SAMSUNG_APPS(0xd3),
    KEY_W_LINK(0xd4),
    KEY_ESAVING(0xd5),
    KEY_CLEAR(0xd6),
    KEY_SUB_TITLE(0xd7),
    KEY_FF(0xd8),
    KEY_TV_SNS(0xd9),
    KEY_DVR(0xda),
    KEY_APP_LIST(0xdb),
    KEY_CAMERA(0xdc),
    KEY_CAPTION(0xdd),
    KEY_ZOOM1(0xde),
    KEY_BT_VOICE(0xe0),
    KEY_SEARCH(0xe1),
    KEY_DTV_SIGNAL(0xe1),
    KEY_SOCCER_MODE(0xe4),
    KEY_FUNCTIONS_AMAZON(0xe5),
    KEY_AD(0xe6),
    KEY_REWIND_(0xe8),
    KEY_FF_(0xe9),
    KEY_FUNCTIONS_NETFLIX(0xea),
    KEY_PIP_ONOFF(0xeb),
    KEY_MBR_WATCH_MOVIE(0xec),
    KEY_MBR_STBBD_MENU(0xed),
    KEY_MBR_SETUP_CONFIRM(0xee),
    KEY_FAMILYHUB(0xef),
    KEY_ANYVIEW(0xf0),
    KEY_PAGE_LEFT(0xf9),
    KEY_PAGE_RIGHT(0xfa),
    KEY_EXTRA(0xfd),
    KEY_PLAY_BACK(0xfe);

    /**
     * Held as an int and exposed only as text through getShadowValue. There is no lookup from a
     * value back to a constant.
     */
    private final int shadowKeyValue;

    private RCKey(int shadowKeyValue) {
        this.shadowKeyValue = shadowKeyValue;
    }

    /**
     * Integer.toHexString gives lowercase digits with no leading zeros, so KEY_RETURN yields "0x9"
     * and KEY_VOLUP yields "0x4c".
     */
    public String getShadowValue() {
        return "0x" + Integer.toHexString(shadowKeyValue);
    }

}
