/*
 * Maps named remote control keys to fixed integer codes, each set once through the private
 * constructor. getName returns the constant's name and getValue renders its code as a hexadecimal
 * string. Several constants share a code, so the name, not the value, is what tells them apart.
 */
package com.samsung.multiscreen;

/**
 * Standard Samsung Smart TV remote control keys.
 *
 */
public enum RCKey {
	STB_MENU(0x001),
	KEY_RETURN(0x009),
	KEY_1(0x00A),
	KEY_2(0x00B),
	KEY_3(0x00C),
	KEY_4(0x00D),
	KEY_5(0x00E),
	KEY_6(0x00F),
	KEY_7(0x010),
	KEY_8(0x011),
	KEY_9(0x012),
	KEY_0(0x013),
	KEY_PLUS100(0x014),
	/**
	 * Shares 0x014 with KEY_PLUS100, so getValue returns "0x14" for both.
	 */
	KEY_MINUS(0x014),
	KEY_JOYSTICK_OK(0x024),
	KEY_ENTER(0x024),
	KEY_RED(0x043),
	KEY_GREEN(0x044),
	KEY_YELLOW(0x045),
	KEY_CYAN(0x046),
	KEY_HOME(0x047),
	KEY_SOURCE(0x048),
	KEY_CH_LIST(0x049),
	KEY_MUTE(0x04A),
	KEY_VOLDOWN(0x04B),
	KEY_VOLUP(0x04C),
	KEY_CHDOWN(0x05F),
	KEY_CHUP(0x060),
	KEY_JOYSTICK_UP(0x06F),
	/**
	 * Written in decimal: 111 equals 0x06F, the same code as KEY_JOYSTICK_UP, so getValue gives
	 * "0x6f" for both.
	 */
	KEY_UP(111),
	KEY_JOYSTICK_LEFT(0x071),
	KEY_LEFT(113),
	KEY_JOYSTICK_RIGHT(0x072),
	KEY_RIGHT(114),
	KEY_JOYSTICK_DOWN(0x074),
	KEY_DOWN(116),
	KEY_POWER(0x07C),
	BD_KEY_POWER(0x07C),
	KEY_MENU(0x085),
	KEY_REPEAT(0x089),
	KEY_GUIDE(0x08A),
	KEY_ASPECT(0x08C),
	KEY_PMODE(0x08D),
	KEY_HDMI(0x08F),
	KEY_USBHUB_SWITCH(0x090),
	KEY_EMANUAL(0x092),
	KEY_TOOLS(0x087),
	KEY_MORE(0x094),
	KEY_FACTORY(0x095),
	KEY_SLEEP(0x096),
	KEY_TV(0x099),
	KEY_DTV(0x09A),
	KEY_STB_POWER(0x09B),
	KEY_ADDDEL(0x09C),
	KEY_CONVERGENCE(0x09E),
	KEY_BT_COLOR_MECHA(0x09F),
	KEY_STILL_PICTURE(0x0A0),
	KEY_BT_TRIGGER(0x0A1),
	KEY_BT_HOTKEY(0x0A2),
	KEY_BT_DEVICE(0x0A3),
	KEY_BT_CONTENTSBAR(0x0A4),
	KEY_GAME(0x0A5),
	KEY_PIP_CHUP(0x0A7),
	KEY_PIP_CHDOWN(0x0A8),
	KEY_ANTENA(0x0A9),
	KEY_AUTO_PROGRAM(0x0AA),
	KEY_LINK(0x0AC),
	KEY_STOP(0x0AE),
	KEY_REC(0x0AF),
	KEY_REWIND(0x0B0),
	KEY_ANGLE(0x0B1),
	KEY_WHEEL_LEFT(0x0B2),
	KEY_WHEEL_RIGHT(0x0B3),
	KEY_CONTENTS(0x0B4),
	KEY_EXIT(0x0B6),
	KEY_MBR_TV(0x0B7),
	KEY_MBR_STB_GUIDE(0x0B8),
	KEY_MBR_BD_POPUP(0x0B9),
	KEY_MBR_BDDVD_POWER(0x0BA),
	KEY_MBR_SETUP_FAILURE(0x0BB),
	KEY_MBR_SETUP(0x0BC),
	KEY_MBR_WATCH_TV(0x0BD),
	KEY_PRECH(0x0BE),
	KEY_FAVCH(0x0BF),
	KEY_RECOMMEND_SEARCH_TOGGLE(0x0C0),
	KEY_BT_NUMBER(0x0C1),
	KEY_16_9(0x0C2),
	KEY_MTS(0x0C3),
	KEY_INFO(0x0C4),
	KEY_SMODE(0x0C5),
	KEY_3SPEED(0x0C6),
	KEY_3D(0x0C7),
	KEY_TTX_MIX(0x0C8),
	KEY_SRS(0x0C9),
	KEY_WIFI_PAIRING(0x0CA),
	KEY_PLAY(0x0D0),
	KEY_PAUSE(0x0D1),
	KEY_BT_DUALVIEW(0x0D2),
	KEY_BT_SAMSUNG_APPS(0x0D3),
	KEY_W_LINK(0x0D4),
	KEY_ESAVING(0x0D5),
	KEY_CLEAR(0x0D6),
	KEY_SUB_TITLE(0x0D7),
	KEY_FF(0x0D8),
	KEY_TV_SNS(0x0D9),
	KEY_DVR(0x0DA),
	KEY_APP_LIST(0x0DB),
	KEY_CAMERA(0x0DC),
	KEY_CAPTION(0x0DD),
	KEY_ZOOM1(0x0DE),
	KEY_BT_VOICE(0x0E0),
	/**
	 * Written in decimal and shared with KEY_DTV_SIGNAL; getValue prints it as "0xe1".
	 */
	KEY_SEARCH(225),
	KEY_DTV_SIGNAL(225),
	KEY_SOCCER_MODE(0x0E4),
	KEY_FUNCTIONS_AMAZON(0x0E5),
	KEY_AD(0x0E6),
	KEY_REWIND_(0x0E8),
	KEY_FF_(0x0E9),
	KEY_FUNCTIONS_NETFLIX(0x0EA),
	KEY_PIP_ONOFF(0x0EB),
	KEY_MBR_WATCH_MOVIE(0x0EC),
	KEY_MBR_STBBD_MENU(0x0ED),
	KEY_MBR_SETUP_CONFIRM(0x0EE),
	KEY_FAMILYHUB(0x0EF),
	KEY_ANYVIEW(0x0F0),
	KEY_PAGE_LEFT(0x0F9),
	KEY_PAGE_RIGHT(0x0FA),
	KEY_EXTRA(0x0FD),
	/**
	 * Wider than the other codes; getValue prints it as "0x1f7".
	 */
	KEY_AMBIENT(0x01F7);

	private final int keyValue;

	private RCKey(int keyValue) {
		this.keyValue = keyValue;
	}

	/**
	 * Gets the remote control key name.<br>
	 *
	 * @return the remote control key name
	 */
	public String getName() {
		// The enum does not override toString, so this returns the declared constant name, such as
		// "KEY_VOLUP".
		return toString();
	}

	/**
	 * Gets the remote control hexadecimal key value.
	 *
	 * @return the remote control hexadecimal key value
	 */
	public String getValue() {
		// Integer.toHexString drops leading zeros and uses lower-case digits, so KEY_1 (0x00A)
		// yields "0xa", not "0x00A"; a comparison against padded or upper-case forms will not
		// match.
		String hexString = "0x" + Integer.toHexString(this.keyValue);
		return hexString;
	}
}
