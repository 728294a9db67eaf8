package com.samsung.multiscreen.msf20.frameTv.ui.settingview;

import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.samsung.multiscreen.msf20.frameTv.ArtTv;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVSettings;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

import standin.Phone;
import standin.tv.ArtApp;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The art TV's settings: the screen fills from the TV, and each change reaches it; a change the TV can only
 * take in art mode first asks to switch the art mode on.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTVSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        ArtTv.connect();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void theSettingsComeFromTheTvAndChangesReachIt() {
        ArtApp.artMode(ArtTv.IP, false);
        // The TV's timer offers five values: off (which the app reads as 100), 5, 15, 30 and 60
        FrameTVSettings settings = new FrameTVSettings();
        settings.setValidMotionTimerValues(Arrays.asList(100, 5, 15, 30, 60));
        FrameTVDataManager.getInstance().setFrameTVSettings(settings);
        Phone.tap("setting_icon");
        Phone.await("the settings screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.front() instanceof FrameTVSettingActivity;
            }
        });
        ArtTv.await("get_brightness_sensor_setting", "");
        Phone.settle();
        // The TV's brightness 2, colour temperature 0 and motion sensitivity 2 (the middle), its timer off
        assertEquals(70, ((SeekBar) Phone.find("setting_brightness_seek_bar")).getProgress());
        assertEquals(50, ((SeekBar) Phone.find("settings_ms_seek_bar")).getProgress());
        assertFalse(((CompoundButton) Phone.find("settings_motion_sensor_switch")).isChecked());
        assertFalse(((CompoundButton) Phone.find("settings_bt_switch")).isChecked());

        // Brightness needs the art mode, which is off: the user switches it on first
        Phone.slide("setting_brightness_seek_bar", 1f);
        Phone.settle();
        Phone.tap("Switch");
        ArtTv.await("set_artmode_status", "\"value\":\"on\"");
        ArtTv.await("set_brightness", "\"value\":\"5\"");
        Phone.slide("setting_color_seek_bar", 0f);
        ArtTv.await("set_color_temperature", "\"value\":\"5\"");
        Phone.tap("settings_motion_sensor_switch");
        ArtTv.await("set_motion_timer", "\"value\":\"15\"");
        Phone.slide("settings_ms_seek_bar", 0f);
        ArtTv.await("set_motion_sensitivity", "\"value\":\"1\"");
        Phone.tap("settings_bsensor_switch");
        ArtTv.await("set_brightness_sensor_setting", "\"value\":\"on\"");
        Phone.tap("settings_bt_switch");
        ArtTv.await("set_btspeaker_setting", "\"value\":\"on\"");
        Phone.settle();
        assertEquals("on", ArtApp.setting(ArtTv.IP, "artmode_status"));
        assertEquals("5", ArtApp.setting(ArtTv.IP, "brightness"));
        assertEquals("15", ArtApp.setting(ArtTv.IP, "motion_timer"));
        assertEquals("on", ArtApp.setting(ArtTv.IP, "btspeaker_setting"));

        // A level picked on a slider rests where the slider reads it back as that level
        pick("setting_brightness_seek_bar", 0.14f, "set_brightness", "-4", 14);
        pick("setting_brightness_seek_bar", 0.23f, "set_brightness", "-3", 23);
        pick("setting_color_seek_bar", 0.14f, "set_color_temperature", "4", 14);
        pick("setting_color_seek_bar", 0.23f, "set_color_temperature", "3", 23);
        pick("setting_color_seek_bar", 0.86f, "set_color_temperature", "-4", 90);
        pick("setting_motion_sensor_seek_bar", 0.3f, "set_motion_timer", "5", 30);
    }

    /** Slides the bar to this fraction, awaits the request with this value on the TV, then checks where it rests. */
    private static void pick(String bar, float fraction, String request, String value, int rests) {
        Phone.slide(bar, fraction);
        ArtTv.await(request, "\"value\":\"" + value + "\"");
        Phone.settle();
        assertEquals(rests, ((SeekBar) Phone.find(bar)).getProgress());
    }
}
