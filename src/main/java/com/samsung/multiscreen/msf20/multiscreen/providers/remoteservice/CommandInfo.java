/*
 * Maps the Android view resource ids of on-screen remote buttons to RCKey constants, using a
 * static table filled once at class load. Lookups run both ways: button id to key, and key name
 * back to a button id. Several buttons share one key, such as the three guide views, or the four
 * touch-pad arrows alongside the D-pad arrows. So the reverse lookup can return only one of them.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import android.util.SparseArray;

import com.samsung.multiscreen.msf20.R;

public final class CommandInfo {
    /**
     * The table is keyed by resource id. SparseArray keeps its keys in ascending order whatever
     * the order of the put calls below, and that order fixes the index positions that getIdByKey
     * relies on.
     */
    private static final SparseArray<RCKey> rcKeySparseArray;

    static {
        rcKeySparseArray = new SparseArray<RCKey>();

        // Both power button views map to BD_KEY_POWER, while the second power button maps to
        // KEY_POWER. The two constants are distinct even though their shadow values match, so
        // reverse lookups treat them separately.
        rcKeySparseArray.put(R.id.rc_power_button_1, RCKey.BD_KEY_POWER);
        rcKeySparseArray.put(R.id.rc_frame_power_button_1, RCKey.BD_KEY_POWER);
        rcKeySparseArray.put(R.id.rc_power_button_2, RCKey.KEY_POWER);
        rcKeySparseArray.put(R.id.rc_volume_plus, RCKey.KEY_VOLUP);
        rcKeySparseArray.put(R.id.rc_volume_minus, RCKey.KEY_VOLDOWN);
        rcKeySparseArray.put(R.id.rc_channel_up, RCKey.KEY_CHUP);
        rcKeySparseArray.put(R.id.rc_channel_down, RCKey.KEY_CHDOWN);
        rcKeySparseArray.put(R.id.rc_mute, RCKey.KEY_MUTE);
        rcKeySparseArray.put(R.id.rc_color, RCKey.KEY_COLOR);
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
        rcKeySparseArray.put(R.id.rc_search, RCKey.KEY_DTV_SIGNAL);
        rcKeySparseArray.put(R.id.rc_bd_home, RCKey.KEY_PIP_CHDOWN);
        rcKeySparseArray.put(R.id.rc_hts_disc_menu, RCKey.KEY_TTX_MIX);
        rcKeySparseArray.put(R.id.rc_tools, RCKey.KEY_TOOLS);
        rcKeySparseArray.put(R.id.rc_extra, RCKey.KEY_EXTRA);
        rcKeySparseArray.put(R.id.rc_sub_title, RCKey.KEY_SUB_TITLE);
        rcKeySparseArray.put(R.id.rc_channel_list, RCKey.KEY_CH_LIST);
        rcKeySparseArray.put(R.id.rc_stb_channel_list, RCKey.KEY_CH_LIST);
        rcKeySparseArray.put(R.id.rc_guide, RCKey.KEY_GUIDE);
        rcKeySparseArray.put(R.id.rc_guide_button, RCKey.KEY_GUIDE);
        rcKeySparseArray.put(R.id.rc_guide_text_view, RCKey.KEY_GUIDE);
        rcKeySparseArray.put(R.id.rc_smart_hub_extra, RCKey.KEY_EXTRA);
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
        rcKeySparseArray.put(R.id.rc_minus, RCKey.KEY_PLUS100);
        rcKeySparseArray.put(R.id.rc_pre_ch, RCKey.KEY_PRECH);
        rcKeySparseArray.put(R.id.rc_source, RCKey.KEY_SOURCE);
        rcKeySparseArray.put(R.id.rc_voice, RCKey.KEY_BT_VOICE);
        rcKeySparseArray.put(R.id.rc_play_back, RCKey.KEY_PLAY_BACK);
        rcKeySparseArray.put(R.id.rc_tpad_left, RCKey.KEY_LEFT);
        rcKeySparseArray.put(R.id.rc_tpad_up, RCKey.KEY_UP);
        rcKeySparseArray.put(R.id.rc_tpad_right, RCKey.KEY_RIGHT);
        rcKeySparseArray.put(R.id.rc_tpad_down, RCKey.KEY_DOWN);
    }

    /**
     * Returns null for an id with no entry, as SparseArray.get does for absent keys. The explicit
     * null branch yields the same value.
     */
    public static RCKey getKeyById(final int buttonId) {
        RCKey key = CommandInfo.rcKeySparseArray.get(buttonId);
        if (key == null)
            return null;
        else
            return key;
    }

    /**
     * RCKey.valueOf throws IllegalArgumentException for a name with no constant and
     * NullPointerException for null. So -1 comes back only for a known key that no button uses,
     * such as KEY_HOME.
     */
    public static int getIdByKey(String key) {
        int keyId = -1;
        if (RCKey.valueOf(key) != null) {
            // indexOfValue returns the first match in ascending id order. For KEY_GUIDE, which
            // three views map to, the result is whichever of those ids is smallest, not the first
            // one put.
            int index = CommandInfo.rcKeySparseArray.indexOfValue(RCKey.valueOf(key));
            if (index >= 0)
                keyId = CommandInfo.rcKeySparseArray.keyAt(index);
        }
        return keyId;
    }
}
