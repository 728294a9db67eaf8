/*
 * Maps the view ids of on-screen remote buttons to key codes, using two static tables filled once
 * when the class loads. The first table holds RCKey values and is read through getKeyById. The
 * second holds REMOCONCODE values and is read through get. The tables are independent: an id may
 * appear in one table, in both, or in neither. Looking up an id that is missing from a table
 * returns null rather than failing. Nothing in this class writes to the tables after the static
 * block, so the lookups need no setup call.
 */
package com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model;

import android.util.SparseArray;

import com.samsung.smartviewshare.R;
import com.sec.android.app.qwertyremocon.rccore.REMOCONCODE;

import java.util.logging.Logger;

/**
 * Only static members are used, so no instance is needed to look a key up.
 */
public final class CommandInfo {
    /**
     * Passed as the source class name to the logger's entering and exiting calls in getKeyById.
     */
    private final static String CLASS_NAME = CommandInfo.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(CommandInfo.class.getName());

    /**
     * Maps view id to RCKey. The keys are unique ids, but values may repeat, as with the two
     * channel-list buttons.
     */
    private static final SparseArray<RCKey> rcKeySparseArray;
    /**
     * Maps view id to REMOCONCODE. It covers fewer buttons than the RCKey table, so get returns
     * null for ids such as rc_voice or rc_stb_menu.
     */
    private static SparseArray<REMOCONCODE> remoconcodeHashMap;

    static {
        // SparseArray stores int keys without boxing. A second put for the same id would replace
        // the first mapping, so each id is listed once per table.
        rcKeySparseArray = new SparseArray<RCKey>();
        // The two power buttons send different RCKeys, and only the first one has a REMOCONCODE
        // entry below.
        rcKeySparseArray.put(R.id.rc_power_button_1, RCKey.BD_KEY_POWER);
        rcKeySparseArray.put(R.id.rc_power_button_2, RCKey.KEY_POWER);
        rcKeySparseArray.put(R.id.rc_volume_plus, RCKey.KEY_VOLUP);
        rcKeySparseArray.put(R.id.rc_volume_minus, RCKey.KEY_VOLDOWN);
        rcKeySparseArray.put(R.id.rc_channel_up, RCKey.KEY_CHUP);
        rcKeySparseArray.put(R.id.rc_channel_down, RCKey.KEY_CHDOWN);
        rcKeySparseArray.put(R.id.rc_mute, RCKey.KEY_MUTE);
        rcKeySparseArray.put(R.id.rc_color_red, RCKey.KEY_RED);
        rcKeySparseArray.put(R.id.rc_color_green, RCKey.KEY_GREEN);
        rcKeySparseArray.put(R.id.rc_color_yellow, RCKey.KEY_YELLOW);
        rcKeySparseArray.put(R.id.rc_color_cyan, RCKey.KEY_CYAN);
        rcKeySparseArray.put(R.id.rc_record, RCKey.KEY_REC);
        rcKeySparseArray.put(R.id.rc_pause, RCKey.KEY_PAUSE);
        rcKeySparseArray.put(R.id.rc_play, RCKey.KEY_PLAY);
        rcKeySparseArray.put(R.id.rc_stop, RCKey.KEY_STOP);
        rcKeySparseArray.put(R.id.rc_rewind, RCKey.KEY_REWIND);
        rcKeySparseArray.put(R.id.rc_forward, RCKey.KEY_FF);
        rcKeySparseArray.put(R.id.rc_prev, RCKey.KEY_REWIND_);
        rcKeySparseArray.put(R.id.rc_ff, RCKey.KEY_FF_);
        rcKeySparseArray.put(R.id.rc_smart_hub, RCKey.KEY_CONTENTS);
        rcKeySparseArray.put(R.id.rc_menu, RCKey.KEY_MENU);
        // The key a button sends is set only by this table, whatever the view is called: rc_search
        // sends KEY_DTV_SIGNAL, rc_bd_home sends KEY_PIP_CHDOWN and rc_hts_disc_menu sends
        // KEY_TTX_MIX.
        rcKeySparseArray.put(R.id.rc_search, RCKey.KEY_DTV_SIGNAL);
        rcKeySparseArray.put(R.id.rc_bd_home, RCKey.KEY_PIP_CHDOWN);
        rcKeySparseArray.put(R.id.rc_hts_disc_menu, RCKey.KEY_TTX_MIX);
        rcKeySparseArray.put(R.id.rc_tools, RCKey.KEY_TOOLS);
        rcKeySparseArray.put(R.id.rc_extra, RCKey.KEY_EXTRA);
        rcKeySparseArray.put(R.id.rc_sub_title, RCKey.KEY_SUB_TITLE);
        rcKeySparseArray.put(R.id.rc_channel_list, RCKey.KEY_CH_LIST);
        // Both channel-list views send KEY_CH_LIST, so the RCKey returned by getKeyById is the
        // same for either button.
        rcKeySparseArray.put(R.id.rc_stb_channel_list, RCKey.KEY_CH_LIST);
        rcKeySparseArray.put(R.id.rc_guide, RCKey.KEY_GUIDE);
        rcKeySparseArray.put(R.id.rc_info, RCKey.KEY_INFO);
        rcKeySparseArray.put(R.id.rc_stb_menu, RCKey.STB_MENU);
        rcKeySparseArray.put(R.id.rc_enter, RCKey.KEY_ENTER);
        rcKeySparseArray.put(R.id.rc_up, RCKey.KEY_UP);
        rcKeySparseArray.put(R.id.rc_down, RCKey.KEY_DOWN);
        rcKeySparseArray.put(R.id.rc_left, RCKey.KEY_LEFT);
        rcKeySparseArray.put(R.id.rc_right, RCKey.KEY_RIGHT);
        rcKeySparseArray.put(R.id.rc_return, RCKey.KEY_RETURN);
        rcKeySparseArray.put(R.id.rc_exit, RCKey.KEY_EXIT);
        rcKeySparseArray.put(R.id.rc_1, RCKey.KEY_1);
        rcKeySparseArray.put(R.id.rc_2, RCKey.KEY_2);
        rcKeySparseArray.put(R.id.rc_3, RCKey.KEY_3);
        rcKeySparseArray.put(R.id.rc_4, RCKey.KEY_4);
        rcKeySparseArray.put(R.id.rc_5, RCKey.KEY_5);
        rcKeySparseArray.put(R.id.rc_6, RCKey.KEY_6);
        rcKeySparseArray.put(R.id.rc_7, RCKey.KEY_7);
        rcKeySparseArray.put(R.id.rc_8, RCKey.KEY_8);
        rcKeySparseArray.put(R.id.rc_9, RCKey.KEY_9);
        rcKeySparseArray.put(R.id.rc_0, RCKey.KEY_0);
        // rc_minus sends KEY_PLUS100 here but REMOCON_DASH in the second table.
        rcKeySparseArray.put(R.id.rc_minus, RCKey.KEY_PLUS100);
        rcKeySparseArray.put(R.id.rc_pre_ch, RCKey.KEY_PRECH);
        rcKeySparseArray.put(R.id.rc_source, RCKey.KEY_SOURCE);
        rcKeySparseArray.put(R.id.rc_voice, RCKey.KEY_BT_VOICE);
        rcKeySparseArray.put(R.id.rc_play_back, RCKey.KEY_PLAY_BACK);
        rcKeySparseArray.put(R.id.rc_color, RCKey.KEY_COLOR);

        // Filled after the RCKey table in the same static block, so both tables are complete
        // before either lookup can run.
        remoconcodeHashMap = new SparseArray<REMOCONCODE>();
        remoconcodeHashMap.put(R.id.rc_source, REMOCONCODE.REMOCON_SOURCE);
        remoconcodeHashMap.put(R.id.rc_power_button_1, REMOCONCODE.REMOCON_POWER);
        remoconcodeHashMap.put(R.id.rc_volume_plus, REMOCONCODE.REMOCON_VOLUP);
        remoconcodeHashMap.put(R.id.rc_volume_minus, REMOCONCODE.REMOCON_VOLDOWN);
        remoconcodeHashMap.put(R.id.rc_channel_up, REMOCONCODE.REMOCON_CHUP);
        remoconcodeHashMap.put(R.id.rc_channel_down, REMOCONCODE.REMOCON_CHDOWN);
        remoconcodeHashMap.put(R.id.rc_mute, REMOCONCODE.REMOCON_MUTE);
        remoconcodeHashMap.put(R.id.rc_smart_hub, REMOCONCODE.REMOCON_CONTENTS);
        remoconcodeHashMap.put(R.id.rc_menu, REMOCONCODE.REMOCON_MENU);
        remoconcodeHashMap.put(R.id.rc_info, REMOCONCODE.REMOCON_INFO);
        remoconcodeHashMap.put(R.id.rc_guide, REMOCONCODE.REMOCON_GUIDE);
        remoconcodeHashMap.put(R.id.rc_channel_list, REMOCONCODE.REMOCON_CHLIST);
        remoconcodeHashMap.put(R.id.rc_tools, REMOCONCODE.REMOCON_TOOLS);
        remoconcodeHashMap.put(R.id.rc_enter, REMOCONCODE.REMOCON_ENTER);
        remoconcodeHashMap.put(R.id.rc_return, REMOCONCODE.REMOCON_RETURN);
        remoconcodeHashMap.put(R.id.rc_exit, REMOCONCODE.REMOCON_EXIT);
        remoconcodeHashMap.put(R.id.rc_color_red, REMOCONCODE.REMOCON_RED);
        remoconcodeHashMap.put(R.id.rc_color_green, REMOCONCODE.REMOCON_GREEN);
        remoconcodeHashMap.put(R.id.rc_color_yellow, REMOCONCODE.REMOCON_YELLOW);
        // The cyan button maps to REMOCON_BLUE in this table, while the RCKey table gives it
        // KEY_CYAN.
        remoconcodeHashMap.put(R.id.rc_color_cyan, REMOCONCODE.REMOCON_BLUE);
        remoconcodeHashMap.put(R.id.rc_record, REMOCONCODE.REMOCON_REC);
        remoconcodeHashMap.put(R.id.rc_play, REMOCONCODE.REMOCON_PLAY);
        remoconcodeHashMap.put(R.id.rc_stop, REMOCONCODE.REMOCON_STOP);
        remoconcodeHashMap.put(R.id.rc_pause, REMOCONCODE.REMOCON_PAUSE);
        remoconcodeHashMap.put(R.id.rc_rewind, REMOCONCODE.REMOCON_REW);
        remoconcodeHashMap.put(R.id.rc_forward, REMOCONCODE.REMOCON_FF);
        remoconcodeHashMap.put(R.id.rc_prev, REMOCONCODE.REMOCON_REWIND_RE);
        remoconcodeHashMap.put(R.id.rc_ff, REMOCONCODE.REMOCON_FORWARD_RE);
        remoconcodeHashMap.put(R.id.rc_up, REMOCONCODE.REMOCON_UP);
        remoconcodeHashMap.put(R.id.rc_down, REMOCONCODE.REMOCON_DOWN);
        remoconcodeHashMap.put(R.id.rc_left, REMOCONCODE.REMOCON_LEFT);
        remoconcodeHashMap.put(R.id.rc_right, REMOCONCODE.REMOCON_RIGHT);
        remoconcodeHashMap.put(R.id.rc_1, REMOCONCODE.REMOCON_1);
        remoconcodeHashMap.put(R.id.rc_2, REMOCONCODE.REMOCON_2);
        remoconcodeHashMap.put(R.id.rc_3, REMOCONCODE.REMOCON_3);
        remoconcodeHashMap.put(R.id.rc_4, REMOCONCODE.REMOCON_4);
        remoconcodeHashMap.put(R.id.rc_5, REMOCONCODE.REMOCON_5);
        remoconcodeHashMap.put(R.id.rc_6, REMOCONCODE.REMOCON_6);
        remoconcodeHashMap.put(R.id.rc_7, REMOCONCODE.REMOCON_7);
        remoconcodeHashMap.put(R.id.rc_8, REMOCONCODE.REMOCON_8);
        remoconcodeHashMap.put(R.id.rc_9, REMOCONCODE.REMOCON_9);
        remoconcodeHashMap.put(R.id.rc_0, REMOCONCODE.REMOCON_0);
        remoconcodeHashMap.put(R.id.rc_minus, REMOCONCODE.REMOCON_DASH);
        remoconcodeHashMap.put(R.id.rc_pre_ch, REMOCONCODE.REMOCON_PRECH);

    }

    /**
     * Looks the view id up in the RCKey table, and any id not listed above gives null. Entry and
     * exit, together with the result, are logged through java.util.logging at FINER level.
     */
    public static RCKey getKeyById(int viewId) {
        logger.entering(CLASS_NAME, "getKeyById");
        RCKey result = rcKeySparseArray.get(viewId);
        logger.exiting(CLASS_NAME, "getKeyById", result);
        return result != null ? result : null;
    }

    /**
     * Reads only the REMOCONCODE table and returns the entry as Object, so callers must cast it to
     * REMOCONCODE. Ids absent from that table, such as rc_power_button_2, give null.
     */
    public static Object get(int id, int key) {
        return remoconcodeHashMap.get(id);
    }
}
