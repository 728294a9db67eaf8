package com.samsung.smartviewshare;

public final class R {

    public static final class id {
        public static final int rc_0 = 2131755020;
        public static final int rc_1 = 2131755021;
        public static final int rc_2 = 2131755022;
        public static final int rc_3 = 2131755023;
        public static final int rc_4 = 2131755024;
        public static final int rc_5 = 2131755025;
        public static final int rc_6 = 2131755026;
        public static final int rc_7 = 2131755027;
        public static final int rc_8 = 2131755028;
        public static final int rc_9 = 2131755029;
        public static final int rc_bd_home = 2131755030;
        public static final int rc_channel_down = 2131755031;
        public static final int rc_channel_list = 2131755032;
        public static final int rc_channel_up = 2131755033;
        public static final int rc_close = 2131755034;
        public static final int rc_color = 2131755035;
        public static final int rc_color_cyan = 2131755036;
        public static final int rc_color_green = 2131755037;
        public static final int rc_color_red = 2131755038;
        public static final int rc_color_yellow = 2131755039;
        public static final int rc_disc_menu = 2131755040;
        public static final int rc_down = 2131755041;
        public static final int rc_enter = 2131755042;
        public static final int rc_exit = 2131755043;
        public static final int rc_extra = 2131755044;
        public static final int rc_ff = 2131755045;
        public static final int rc_forward = 2131755046;
        public static final int rc_guide = 2131755047;
        public static final int rc_hide_keypad = 2131755048;
        public static final int rc_hts_disc_menu = 2131755049;
        public static final int rc_hts_home = 2131755050;
        public static final int rc_info = 2131755051;
        public static final int rc_keypad = 2131755052;
        public static final int rc_left = 2131755053;
        public static final int rc_menu = 2131755054;
        public static final int rc_minus = 2131755055;
        public static final int rc_mute = 2131755056;
        public static final int rc_pause = 2131755057;
        public static final int rc_play = 2131755058;
        public static final int rc_play_back = 2131755059;
        public static final int rc_power_button_1 = 2131755060;
        public static final int rc_power_button_2 = 2131755061;
        public static final int rc_power_button_3 = 2131755062;
        public static final int rc_pre_ch = 2131755063;
        public static final int rc_prev = 2131755064;
        public static final int rc_record = 2131755065;
        public static final int rc_return = 2131755066;
        public static final int rc_rewind = 2131755067;
        public static final int rc_right = 2131755068;
        public static final int rc_search = 2131755069;
        public static final int rc_smart_hub = 2131755070;
        public static final int rc_source = 2131755071;
        public static final int rc_stb_channel_list = 2131755072;
        public static final int rc_stb_menu = 2131755073;
        public static final int rc_stop = 2131755074;
        public static final int rc_sub_title = 2131755075;
        public static final int rc_tools = 2131755076;
        public static final int rc_up = 2131755077;
        public static final int rc_voice = 2131755078;
        public static final int rc_volume_minus = 2131755079;
        public static final int rc_volume_plus = 2131755080;
    }

    public static final class string {
        public static final int app_name = 2131296915;
    }
}
