/*
 * Runs the frame TV's settings screen: Bluetooth sound-mirroring and brightness-sensor switches,
 * brightness and color-temperature sliders, a motion-timer switch and slider, and a
 * motion-sensitivity slider. onCreate asks the TV for its art-mode status and six settings. Every
 * reply passes through frameSettingResponse, which stores the value in the FrameTVSettings cache
 * held by FrameTVDataManager and, for most replies, reruns initSettings so the controls move to
 * the cached values. User changes go through sendSettingRequest: getMappedValue turns a 0–100
 * slider position into a setting value, and getMappingProgress turns a value back into the
 * position the slider snaps to. Brightness and color are sent only while the shared art-mode flag
 * is 1; otherwise the value is held, a dialog offers to switch the TV to art mode, and the held
 * values go out when an art-mode reply reports on.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.settingview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVSettings;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingsResponseData;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;

import java.util.ArrayList;

/**
 * FrameTV setting activity
 */

public class FrameTVSettingActivity extends FrameTVBaseActivity implements View.OnClickListener {

    private static final String TAG = FrameTVSettingActivity.class.getSimpleName();
    /**
     * Shared cache object taken from FrameTVDataManager. The reply handler writes every reported
     * value into it, and initSettings reads the state of all controls from it.
     */
    private FrameTVSettings frameTVSettings;
    /**
     * Starts empty so the length check in initView still works when no device is connected.
     */
    private String mDeviceName = "";
    private SwitchCompat mBTSwitch;
    private SwitchCompat mBSensorSwitch;
    /**
     * True only while initSettings calls setChecked on the Bluetooth and brightness-sensor
     * switches. Both switch listeners check it before sending, so loading a reported state is not
     * sent back to the TV.
     */
    private boolean mSyncingSwitches;
    private ImageView mEdenTvButton;
    private CustomSeekBar mBrightnessSeekBar;
    private CustomSeekBar mColorTempSeekBar;
    private RelativeLayout mMotionSensorValueLabels;
    private TextView mBTLabel;
    private SwitchCompat mMotionSensorSwitch;
    private CustomSeekBar mMotionSensorSeekbar;
    private CustomSeekBar mMotionSensitivitySeekbar;
    /**
     * Last brightness value sent or loaded from the cache. sendSettingRequest drops a slider value
     * equal to it, and initSettings overwrites it with the cached value on every refresh.
     */
    private int mLatestBrightnessValueSet;
    /**
     * Plays the same role as mLatestBrightnessValueSet, for color temperature.
     */
    private int mLatestColorValueSet;
    private int mLatestMotionSensitivityValueSet; //to store latest Sensitivity selected value
    /**
     * Timer minutes, or MTIMER_NEVER_VALUE when the timer is off. It decides which timer label and
     * which slider segment are highlighted.
     */
    private int mLatestMotionTimerValueSet;
    private ArrayList<ProgressItem> progressItemList; //To store the list of ProgessBar items
    /**
     * Number of timer stops. It is 4 until the cache lists valid timer values, and then the size
     * of that list. The timer mapping, index and segment methods switch on it, and only 4, 5 and 6
     * have mappings; any other count gives position 0 and value 0.
     */
    private int mMotionTimerValuesNumber = 4;
    /**
     * getMotionSensitivityProgressBar divides 100 by this count, giving 33-point segments that
     * line up with the 33 and 66 thresholds in getMappedValue.
     */
    private int mMotionSensitivityValuesNumber = 3;
    /**
     * Built on first use by showAlertDialog and then reused, so repeated changes made outside art
     * mode do not stack dialogs.
     */
    private AlertDialog mSwitchModeAlertDialog = null;
    /**
     * Brightness value waiting for art mode, kept as a string. It is set when a brightness change
     * arrives outside art mode, and it is sent and cleared when an art-mode reply reports on. Only
     * the latest value is kept.
     */
    private String onTouchBrightness;
    /**
     * Holds a pending value in the same way as onTouchBrightness, for color temperature.
     */
    private String onTouchColor;
    /**
     * Timer minutes applied when the motion switch is turned on.
     */
    private static final int MTIMER_DEFAULT_VALUE = 15;
    /**
     * Stands for the timer being off. The TV's "off" reply is stored as this value, and
     * sendSettingRequest sends "off" for this value or anything larger.
     */
    private static final int MTIMER_NEVER_VALUE = 1000;
    /**
     * Longest device name shown in the Bluetooth label before the name is cut and "..." is added.
     */
    private static final int MAX_NAME = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Art mode is assumed off until the art-mode reply says otherwise. Until then, brightness
        // and color changes take the pending path in sendSettingRequest.
        FrameTVDataManager.setFrameArtMode(0);
        // The replies fill in the TV's settings here, from the first one on.
        if (FrameTVDataManager.getInstance().getFrameTVSettings() == null) {
            FrameTVDataManager.getInstance().setFrameTVSettings(new FrameTVSettings());
        }
        frameTVSettings = FrameTVDataManager.getInstance().getFrameTVSettings();
        // Sends the art-mode query. Its reply sets the shared art-mode flag and may send held
        // brightness or color values.
        checkTVMode();
        // Requests six settings. Each reply reruns initSettings, which uses the views built below,
        // so the replies have to be handled after this method has set up the layout.
        refreshFrameSettings();
        setContentView(R.layout.activity_frametv_setting);
        mRemoteFragmentLayout = findViewById(R.id.remote_fragment);
        // Holds the cached values until the replies arrive. Uses outside the reply handler still
        // check for null.
        frameTVSettings = FrameTVDataManager.getInstance().getFrameTVSettings();
        TextView400 frameTitle = (TextView400) findViewById(R.id.frametv_setting_title);
        String titleString = this.getResources().getString(R.string.MAPP_SID_FRAMETV_THE_FRAME_SETTINGS);
        frameTitle.setText(titleString);
        frameTitle.setSingleLine(true);
        frameTitle.setSelected(true);
        // getConnectedDevice is called twice. If it returns null, the name stays empty.
        if (DeviceManager.getInstance().getConnectedDevice() != null) {
            mDeviceName = DeviceManager.getInstance().getConnectedDevice().getName();
        }
        if (frameTVSettings != null) {
            // Preloads the timer value from the cache. initSettings replaces it once a reply
            // arrives.
            mLatestMotionTimerValueSet = frameTVSettings.getMotionSensorTimerValue();
        }
        // The stop count must be known before initView runs, because getMotionSensorProgressBar
        // sizes its segments from it. For example, a cache listing five valid timer values gives 5
        // stops.
        if (frameTVSettings != null && frameTVSettings.getValidMotionTimerValues() != null
                && frameTVSettings.getValidMotionTimerValues().size() > 0) {
            mMotionTimerValuesNumber = frameTVSettings.getValidMotionTimerValues().size();
        }
        // Builds and wires the controls but does not fill them. They show the TV's values only
        // after the first reply runs initSettings.
        initView();
    }

    @Override
    protected void resetFields() {
    }

    @Override
    protected View.OnClickListener provideOnClickListener() {
        // The onClick method of this activity handles the remote, eden and back buttons.
        return this;
    }

    @Override
    protected void getFrameTVBroadcastMessage(String eventName, String status, String contentId, Intent intent) {
        super.getFrameTVBroadcastMessage(eventName, status, contentId, intent);
    }

    @Override
    public void onClick(View v) {
        // The remote button hides the floating button and opens the remote, tagged with this
        // class's simple name. The eden icon returns a result to the caller. Back finishes without
        // setting a result.
        switch (v.getId()) {
            case R.id.fab_remote:
                setFabVisibility(false);
                showRemote(this.getClass().getSimpleName());
                break;
            case R.id.eden_tv_icon:
                sendResultToFrameTVActivity(true);
                break;
            case R.id.frametv_setting_back:
                this.finish();
                break;
            default:
                break;
        }
    }


    private void initView() {
        // The floating remote button is hidden on this screen.
        mFABRemote.setVisibility(View.GONE);
        mEdenTvButton = (ImageView) findViewById(R.id.eden_tv_icon);
        assert mEdenTvButton != null;
        mEdenTvButton.setOnClickListener(this);
        ImageView backButton = (ImageView) findViewById(R.id.frametv_setting_back);
        assert backButton != null;
        backButton.setOnClickListener(this);

        mBTLabel = (TextView) findViewById(R.id.setting_bt_label);
        if (mBTLabel != null) {
            // Long names are cut to MAX_NAME characters and "..." is added. For example, a
            // 75-character name becomes its first 60 characters followed by "...".
            if (mDeviceName.length() > MAX_NAME) {
                mDeviceName = mDeviceName.substring(0, MAX_NAME) + "...";
            }
            Log.d(TAG, "Device name:" + mDeviceName);
            // The label text is formatted from a string resource, using the friendly form of the
            // name, which may have been cut above.
            String btLabel = getString(R.string.MAPP_SID_FRAMETV_MIX_CONNECT_BLUETOOTH_TO_TO_MIRROR_SOUND_FROM_THE_FRAME, Util.getFriendlyTvName(mDeviceName));
            mBTLabel.setText(btLabel);
            mBTSwitch = (SwitchCompat) findViewById(R.id.settings_bt_switch);
            if (mBTSwitch != null) {
                // The track starts as the off drawable. The listener and initSettings switch it to
                // the on drawable when the switch is checked.
                mBTSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
                mBTSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.d(TAG, "bluetooth speaker status :" + isChecked);
                        String status = "on";
                        if (!isChecked) {
                            status = "off";
                            mBTSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
                        } else {
                            mBTSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
                            // isPressed is true for a touch, so the sound-mirroring notice shows
                            // when the user turns the switch on, not when initSettings sets it
                            // from the cache.
                            if (buttonView.isPressed()) {
                                FrameTVAlert alert = new FrameTVAlert(BaseActivity.getActivity(), R.string.MAPP_SID_FRAMETV_SOUND_MIRRORING_ENABLED_ART_MODE_DISCONNECTED, null);
                                alert.showNegativeButton(false).showPositiveButton(true).title(R.string.COM_TV_SID_SOUND_MIRRORING);
                                alert.show();
                            }
                        }
                        // A request goes out only when no sync is running, a cache exists, and the
                        // new state differs from the cached one. The reply then updates the cache
                        // and refreshes the switch.
                        if (!mSyncingSwitches && frameTVSettings != null && frameTVSettings.isBluetoothSpeakerStatus() != isChecked) {
                            setBtSpeakerSetting(Utils.getRandomUUID(), status, frameSettingResponse);
                        }
                    }

                });
            }
        }
        mBSensorSwitch = (SwitchCompat) findViewById(R.id.settings_bsensor_switch);
        if (mBSensorSwitch != null) {
            mBSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
            mBSensorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Log.d(TAG, "bsensor switch status :" + isChecked);
                    String status = "on";
                    if (!isChecked) {
                        status = "off";
                        mBSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
                    } else {
                        mBSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
                    }
                    // Uses the same rule as the Bluetooth switch: nothing is sent while syncing,
                    // or when the cached sensor state already matches the switch.
                    if (!mSyncingSwitches && frameTVSettings != null && frameTVSettings.getBrightnessSensorSetting() != isChecked) {
                        setBrightnessSensorSetting(Utils.getRandomUUID(), status, frameSettingResponse);
                    }
                }
            });
        }

        // initData receives eleven 9-point segments. setMax(100) keeps progress on the 0–100 scale
        // that the brightness bands in getMappedValue expect.
        mBrightnessSeekBar = (CustomSeekBar) findViewById(R.id.setting_brightness_seek_bar);
        mBrightnessSeekBar.initData(getBrightnessProgressBar());
        mBrightnessSeekBar.setMax(100);
        mBrightnessSeekBar.invalidate();
        mColorTempSeekBar = (CustomSeekBar) findViewById(R.id.setting_color_seek_bar);
        assert mColorTempSeekBar != null;
        mColorTempSeekBar.setMax(100);
        mColorTempSeekBar.initData(getColorProgressBar());
        mColorTempSeekBar.invalidate();
        // Repeats the onCreate check so the stop count is current just before the timer bar's
        // segments are built.
        if (frameTVSettings != null && frameTVSettings.getValidMotionTimerValues() != null
                && frameTVSettings.getValidMotionTimerValues().size() > 0) {
            mMotionTimerValuesNumber = frameTVSettings.getValidMotionTimerValues().size();
        }
        mMotionSensorSeekbar = (CustomSeekBar) findViewById(R.id.setting_motion_sensor_seek_bar);
        assert mMotionSensorSeekbar != null;
        mMotionSensorSeekbar.setMax(100);
        mMotionSensorSeekbar.initData(getMotionSensorProgressBar());
        mMotionSensorSeekbar.invalidate();
        mMotionSensorValueLabels = (RelativeLayout) findViewById(R.id.setting_motion_sensor_values);
        // The motion switch uses a listener kept in a field, because initSettings detaches that
        // listener and attaches it again.
        mMotionSensorSwitch = (SwitchCompat) findViewById(R.id.settings_motion_sensor_switch);
        if (mMotionSensorSwitch != null) {
            mMotionSensorSwitch.setOnCheckedChangeListener(mMotionTimerSwitchListener);
        }

        // The sensitivity bar is null-checked here and where initSettings sets its progress.
        mMotionSensitivitySeekbar = (CustomSeekBar) findViewById(R.id.settings_ms_seek_bar);
        if (mMotionSensitivitySeekbar != null) {
            mMotionSensitivitySeekbar.setOnSeekBarChangeListener(motionSensitivitySeekbarListener);
            mMotionSensitivitySeekbar.setMax(100);
            mMotionSensitivitySeekbar.initData(getMotionSensitivityProgressBar());
        }

        // Slider listeners are attached after max and segments are set. Brightness and color react
        // only to fromUser changes, so setProgress calls from initSettings send nothing. The timer
        // and sensitivity bars send only when a touch ends.
        mBrightnessSeekBar.setOnSeekBarChangeListener(brightnessSeekbarListener);
        mColorTempSeekBar.setOnSeekBarChangeListener(colorSeekbarListener);
        mMotionSensorSeekbar.setOnSeekBarChangeListener(motionSensorSeekbarListener);
    }

    private void changeAllTextViewsColor(LinearLayout layout, int color) {
        // Only direct children are checked, so a TextView nested inside another layout keeps its
        // color.
        int childcount = layout.getChildCount();
        for (int i = 0; i < childcount; i++) {
            View v = layout.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(color);
            }
        }
    }

    private void highlightCurrentMotionSensitivityValue() {
        // All three labels are grayed first, so only the current value ends up black.
        int gray = getResources().getColor(R.color.COLOR_555555);
        int black = getResources().getColor(R.color.COLOR_000000);
        TextView v = (TextView) findViewById(R.id.settings_ms_low);
        v.setTextColor(gray);
        v = (TextView) findViewById(R.id.settings_ms_medium);
        v.setTextColor(gray);
        v = (TextView) findViewById(R.id.settings_ms_high);
        v.setTextColor(gray);
        // Values 1, 2 and 3 pick the low, medium and high label. Any other value, such as 0 before
        // a reply, logs and returns, which leaves every label gray and the slider highlight
        // unchanged.
        if (mLatestMotionSensitivityValueSet == 1) {
            v = (TextView) findViewById(R.id.settings_ms_low);
        } else if (mLatestMotionSensitivityValueSet == 2) {
            v = (TextView) findViewById(R.id.settings_ms_medium);
        } else if (mLatestMotionSensitivityValueSet == 3) {
            v = (TextView) findViewById(R.id.settings_ms_high);
        } else {
            Log.e(TAG, "highlightCurrentMotionSensitivityValue: Invalid mLatestMotionSensitivityValueSet");
            return;
        }
        v.setTextColor(black);
        // Passes index 0, 1 or 2 from getMotionSensitivitySeekBarSelectedIndex, plus the color for
        // the selected segment and the color for the others.
        mMotionSensitivitySeekbar.highlightSelectedItem(getMotionSensitivitySeekBarSelectedIndex(),
                R.color.COLOR_000000, R.color.COLOR_999999);
    }

    /**
     * Labels exist for 15, 30, 60, 120 and 240. Never (1000 or more) and 5 blacken no label but
     * still update the slider highlight. Any other value below 1000, such as 100 from the five-stop
     * slider, logs and returns with every label gray.
     */
    private void highlightCurrentMotionTimerValue() {
        int gray = getResources().getColor(R.color.COLOR_555555);
        int black = getResources().getColor(R.color.COLOR_000000);
        TextView v;
        LinearLayout layout = (LinearLayout) findViewById(R.id.setting_motion_sensor_values_layout);
        // Grays every direct TextView in the labels layout before one label is blackened.
        changeAllTextViewsColor(layout, gray);

        if (mLatestMotionTimerValueSet == 15) {
            v = (TextView) findViewById(R.id.setting_15_text);
        } else if (mLatestMotionTimerValueSet == 30) {
            v = (TextView) findViewById(R.id.setting_30_text);
        } else if (mLatestMotionTimerValueSet == 60) {
            v = (TextView) findViewById(R.id.setting_1hr_text);
        } else if (mLatestMotionTimerValueSet == 120) {
            v = (TextView) findViewById(R.id.setting_2hr_text);
        } else if (mLatestMotionTimerValueSet == 240) {
            v = (TextView) findViewById(R.id.setting_4hr_text);
        } else if (mLatestMotionTimerValueSet != 5 && mLatestMotionTimerValueSet < MTIMER_NEVER_VALUE) {
            Log.e(TAG, "highlightCurrentMotionTimerValue: Invalid mLatestMotionTimerValueSet");
            return;
        } else {
            v = null;
        }
        if (v != null) {
            v.setTextColor(black);
        }
        // With 4 stops, a value of 30 gives index 2, while 5, never, 120 and 240 give index 0.
        mMotionSensorSeekbar.highlightSelectedItem(getMotionTimerSeekBarSelectedIndex(),
                R.color.COLOR_000000, R.color.COLOR_999999);
    }

    private void initSettings() {
        // Everything below reads from the shared cache. Calling this method therefore moves every
        // control to the last values the TV reported, and any slider position not yet confirmed is
        // lost.
        if (frameTVSettings != null) {
            Log.d(TAG, "FrameTV initial Settings : start");
            Log.d(TAG, "Bluetooth speaker status : " + frameTVSettings.isBluetoothSpeakerStatus());
            Log.d(TAG, "Brightness level : " + frameTVSettings.getBrightnessValue());
            Log.d(TAG, "Color Temperature level : " + frameTVSettings.getColorTemperatureValue());
            Log.d(TAG, "Motion sensor timer value : " + frameTVSettings.getMotionSensorTimerValue());
            Log.d(TAG, "Motion sensitivity value : " + frameTVSettings.getMotionSensitivityValue());
            Log.d(TAG, "FrameTV initial Settings : end");

            // These two switches are set without detaching their listeners. Those listeners send
            // nothing while mSyncingSwitches is set (a reply may change the cache meanwhile).
            mSyncingSwitches = true;
            if (mBTSwitch != null) {
                mBTSwitch.setChecked(frameTVSettings.isBluetoothSpeakerStatus());
                if (frameTVSettings.isBluetoothSpeakerStatus()) {
                    // Sets the on track explicitly, so the drawable matches the cached state even
                    // when setChecked made no change and the listener did not run.
                    mBTSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
                }
            }
            if (mBSensorSwitch != null) {
                mBSensorSwitch.setChecked(frameTVSettings.getBrightnessSensorSetting());
                if (frameTVSettings.getBrightnessSensorSetting()) {
                    mBSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
                }
            }
            mSyncingSwitches = false;

            // The latest-value fields are reset from the cache, so the repeat check in
            // sendSettingRequest compares against what the TV reported.
            mLatestBrightnessValueSet = frameTVSettings.getBrightnessValue();
            mLatestColorValueSet = frameTVSettings.getColorTemperatureValue();
            mLatestMotionSensitivityValueSet = frameTVSettings.getMotionSensitivityValue();
            mLatestMotionTimerValueSet = frameTVSettings.getMotionSensorTimerValue();
            // For example, a cached brightness of 2 gives progress 70, and a cached color of 2
            // gives progress 28.
            mBrightnessSeekBar.setProgress(getMappingProgress(1, mLatestBrightnessValueSet));
            mColorTempSeekBar.setProgress(getMappingProgress(2, mLatestColorValueSet));
            // The stop count is refreshed from the valid-value list before the timer position is
            // mapped, since the timer mapping depends on it.
            if (frameTVSettings.getValidMotionTimerValues() != null
                    && frameTVSettings.getValidMotionTimerValues().size() > 0) {
                mMotionTimerValuesNumber = frameTVSettings.getValidMotionTimerValues().size();
            }
            Log.d(TAG, "valid values: " + mMotionTimerValuesNumber);
            // With 4 stops, a cached timer of 30 maps to 68, and a cached never value maps to 13.
            int progress = getMappingProgress(3, mLatestMotionTimerValueSet);
            Log.d(TAG, "initSettings:value " + mLatestMotionTimerValueSet + " progess : " + progress);
            mMotionSensorSeekbar.setProgress(progress);

            highlightCurrentMotionTimerValue();
            // The motion listener has no sync guard and sends a timer request on every change. It
            // is detached while setChecked shows the cached state, and attached again afterwards.
            mMotionSensorSwitch.setOnCheckedChangeListener(null);
            // Any value other than exactly MTIMER_NEVER_VALUE shows the switch on, with the slider
            // and labels visible.
            if (mLatestMotionTimerValueSet != MTIMER_NEVER_VALUE) {
                mMotionSensorSwitch.setChecked(true);
                mMotionSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
                mMotionSensorSeekbar.setVisibility(View.VISIBLE);
                mMotionSensorValueLabels.setVisibility(View.VISIBLE);
            } else {
                mMotionSensorSwitch.setChecked(false);
                mMotionSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
                mMotionSensorSeekbar.setVisibility(View.GONE);
                mMotionSensorValueLabels.setVisibility(View.GONE);
            }
            mMotionSensorSwitch.setOnCheckedChangeListener(mMotionTimerSwitchListener);
            if (mMotionSensitivitySeekbar != null) {
                // For example, a cached sensitivity of 2 gives progress 50.
                mMotionSensitivitySeekbar.setProgress(getMappingProgress(4, mLatestMotionSensitivityValueSet));
            }

            highlightCurrentMotionSensitivityValue();

        } else {
            // Without a cache every control is reset. Timer 1 maps to the default position (13
            // with 4 stops), brightness and color 0 map to 49, and sensitivity 0 maps to 0.
            mLatestMotionTimerValueSet = 1;
            if (mBTSwitch != null) {
                mBTSwitch.setChecked(false);
            }
            if (mBSensorSwitch != null) {
                mBSensorSwitch.setChecked(false);
            }
            mBrightnessSeekBar.setProgress(getMappingProgress(1, 0));
            mColorTempSeekBar.setProgress(getMappingProgress(2, 0));
            mMotionSensorSeekbar.setProgress(getMappingProgress(3, 1));
            if (mMotionSensitivitySeekbar != null) {
                mMotionSensitivitySeekbar.setProgress(getMappingProgress(4, 0));
            }
        }
    }

    //method to get the position of seek bar in percentage for a value
    private int getMappingProgress(int index, int val) {
        // Returns 0 for an unlisted index or value. Index 1 is brightness, 2 is color temperature,
        // 3 is the motion timer and 4 is motion sensitivity, with the same numbering as
        // getMappedValue and sendSettingRequest.
        int result = 0;
        float width = 100 / mMotionTimerValuesNumber / 2.0f;
        switch (index) {
            case 1:
                // Brightness -4 to 5 sit from 14 to 100, each inside the band getMappedValue reads
                // back as it. -5 is not listed and gives 0.
                switch (val) {
                    case -4:
                        result = 14;
                        break;
                    case -3:
                        result = 23;
                        break;
                    case -2:
                        result = 29;
                        break;
                    case -1:
                        result = 39;
                        break;
                    case 0:
                        result = 49;
                        break;
                    case 1:
                        result = 60;
                        break;
                    case 2:
                        result = 70;
                        break;
                    case 3:
                        result = 80;
                        break;
                    case 4:
                        result = 90;
                        break;
                    case 5:
                        result = 100;
                        break;
                }
                break;
            case 2:
                // Color is mirrored: -5 sits at 100 and 4 at 14, each value inside the band
                // getMappedValue reads back as it. 5 is not listed and gives 0.
                switch (val) {
                    case -5:
                        result = 100;
                        break;
                    case -4:
                        result = 90;
                        break;
                    case -3:
                        result = 81;
                        break;
                    case -2:
                        result = 71;
                        break;
                    case -1:
                        result = 60;
                        break;
                    case 0:
                        result = 49;
                        break;
                    case 1:
                        result = 39;
                        break;
                    case 2:
                        result = 28;
                        break;
                    case 3:
                        result = 23;
                        break;
                    case 4:
                        result = 14;
                        break;

                }
                break;
            case 3:
                // Timer positions depend on the stop count. With 4 stops, 15, 30 and 60 sit at 38,
                // 68 and 88; 120 and 240 share 60's position; 5, never and unlisted values sit at
                // 13. With 5 stops, 5 sits at 30, and never and unlisted values at 10. With 6
                // stops, 15, 5, never and unlisted values all sit at 4.
                switch (val) {
                    case 60:
                        switch (mMotionTimerValuesNumber) {
                            case 4:
                                result = 88;
                                break;
                            case 5:
                                result = 90;
                                break;
                            case 6:
                                result = 50;
                                break;
                        }
                        break;
                    case 120:
                        switch (mMotionTimerValuesNumber) {
                            case 4:
                                result = 88;
                                break;
                            case 5:
                                result = 90;
                                break;
                            case 6:
                                result = 72;
                                break;
                        }
                        break;
                    case 240:
                        switch (mMotionTimerValuesNumber) {
                            case 4:
                                result = 88;
                                break;
                            case 5:
                                result = 90;
                                break;
                            case 6:
                                result = 96;
                                break;
                        }
                        break;
                    case 5:
                        switch (mMotionTimerValuesNumber) {
                            case 4:
                                result = 13;
                                break;
                            case 5:
                                result = 30;
                                break;
                            case 6:
                                result = 4;
                                break;
                        }
                        break;
                    case 15:
                        switch (mMotionTimerValuesNumber) {
                            case 4:
                                result = 38;
                                break;
                            case 5:
                                result = 50;
                                break;
                            case 6:
                                result = 4;
                                break;
                        }
                        break;
                    case 30:
                        switch (mMotionTimerValuesNumber) {
                            case 4:
                                result = 68;
                                break;
                            case 5:
                                result = 70;
                                break;
                            case 6:
                                result = 27;
                                break;
                        }
                        break;
                    default:
                        switch (mMotionTimerValuesNumber) {
                            case 4:
                                result = 13;
                                break;
                            case 5:
                                result = 10;
                                break;
                            case 6:
                                result = 4;
                                break;
                        }
                        break;
                }
                break;
            // Sensitivity 1, 2 and 3 sit at 11, 50 and 88. Each lies inside getMappedValue's
            // bands: below 33, 33 to 65, and 66 and up. Any other value gives 0, which reads back
            // as 1.
            case 4:
                switch (val) {
                    case 1:
                        result = 11;
                        break;
                    case 2:
                        result = 50;
                        break;
                    case 3:
                        result = 88;
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Turns a slider position into a setting value and, unless it repeats the latest value, sends
     * it with a new random request id. Replies return to frameSettingResponse. idx 1 to 4 selects
     * brightness, color, timer or sensitivity.
     */
    private void sendSettingRequest(int idx, int progress) {
        Log.d(TAG, "setting progress value : " + progress);
        // For example, brightness progress 65 falls in the 64–72 band and maps to 2.
        int mappedValue = getMappedValue(idx, progress);
        // constantValue stays at the default when nothing is sent, and that skips the analytics
        // event at the end.
        int constantValue = FrameTVConstants.DEFAULT_INDEX_VALUE;
        String arg = "";
        Log.d(TAG, "setting TV set value: " + mappedValue);
        switch (idx) {
            case 1:
                // The repeat check drops the many onProgressChanged calls of a drag that stay
                // inside one band. For example, every position from 46 to 54 maps to 0, so a drag
                // across them sends at most one request.
                if (frameTVSettings != null && mLatestBrightnessValueSet == mappedValue) {
                    return;
                }
                // Brightness is sent to the TV only when the art-mode flag is 1.
                if (FrameTVDataManager.getFrameArtMode() == 1) {
                    mLatestBrightnessValueSet = mappedValue;
                    constantValue = 120;
                    arg = String.valueOf(mappedValue);
                    setBrightness(Utils.getRandomUUID(), arg, frameSettingResponse);
                } else {
                    // Outside art mode the value is held, initSettings puts the slider back at the
                    // cached brightness, and the dialog offers to switch to art mode. The latest
                    // field is not updated, so a later move into the same band still reaches this
                    // path.
                    onTouchBrightness = String.valueOf(mappedValue);
                    initSettings();
                    showAlertDialog();
                }
                break;
            case 2:
                if (frameTVSettings != null && mLatestColorValueSet == mappedValue) {
                    return;
                }
                if (FrameTVDataManager.getFrameArtMode() == 1) {
                    mLatestColorValueSet = mappedValue;
                    constantValue = 121;
                    arg = String.valueOf(mappedValue);
                    setColorTemperature(Utils.getRandomUUID(), arg, frameSettingResponse);
                } else {
                    // Follows the same holding path as brightness: the value is stored, the slider
                    // is reset from the cache, and the dialog is shown.
                    onTouchColor = String.valueOf(mappedValue);
                    initSettings();
                    showAlertDialog();
                }
                break;
            case 3:
                // The timer has no art-mode check and is sent at once.
                if (frameTVSettings != null && mLatestMotionTimerValueSet == mappedValue) {
                    return;
                }
                mLatestMotionTimerValueSet = mappedValue;
                // Values below 1000 are sent as minutes, and 1000 or more as "off". The first band
                // of the five-stop slider yields 100, which is sent as "100".
                if (mappedValue < MTIMER_NEVER_VALUE) {
                    arg = String.valueOf(mappedValue);
                } else {
                    arg = "off";
                }
                setMotionSensorTimer(Utils.getRandomUUID(), arg, frameSettingResponse);
                constantValue = 122;
                break;

            case 4:
                if (frameTVSettings != null && mLatestMotionSensitivityValueSet == mappedValue) {
                    return;
                }
                mLatestMotionSensitivityValueSet = mappedValue;
                constantValue = 123;
                arg = String.valueOf(mappedValue);
                setMotionSensitivity(Utils.getRandomUUID(), arg, frameSettingResponse);
                break;
        }
        // Each request that is sent also logs a click event, with the setting's code (120
        // brightness, 121 color, 122 timer, 123 sensitivity) and the value string.
        if (constantValue != FrameTVConstants.DEFAULT_INDEX_VALUE) {
            AnalyticsManager.getInstance().sendClickEvent(constantValue, arg, null, null);
        }

    }

    // method to get the position of object to be shown selected for a value
    private int getMotionSensitivitySeekBarSelectedIndex() {
        // Sensitivity 1 selects index 0 and 3 selects index 2. Value 2, and any other value, falls
        // back to the middle index 1.
        int i = 1;
        switch (mLatestMotionSensitivityValueSet) {
            case 1:
                i = 0;
                break;
            case 3:
                i = 2;
                break;
        }
        return i;
    }

    // method to get the position of object to be shown selected for a value
    private int getMotionTimerSeekBarSelectedIndex() {
        // Index 0 is returned for any value not listed under the current stop count, and for stop
        // counts other than 4, 5 and 6.
        int timerValues = 0;
        // With 4 stops, 15, 30 and 60 are indices 1 to 3, and 5 or never fall to index 0.
        if (mMotionTimerValuesNumber == 4) {
            switch (mLatestMotionTimerValueSet) {
                case 15:
                    timerValues = 1;
                    break;
                case 30:
                    timerValues = 2;
                    break;
                case 60:
                    timerValues = 3;
                    break;
            }
        } else if (mMotionTimerValuesNumber == 5) {
            switch (mLatestMotionTimerValueSet) {
                case 5:
                    timerValues = 1;
                    break;
                case 15:
                    timerValues = 2;
                    break;
                case 30:
                    timerValues = 3;
                    break;
                case 60:
                    timerValues = 4;
                    break;
            }
        } else if (mMotionTimerValuesNumber == 6) {
            switch (mLatestMotionTimerValueSet) {
                case 30:
                    timerValues = 1;
                    break;
                case 60:
                    timerValues = 2;
                    break;
                case 120:
                    timerValues = 3;
                    break;
                case 240:
                    timerValues = 4;
                    break;
            }
        }
        return timerValues;
    }

    // method to get the setting value for a seek bar progress
    private int getMappedValue(int idx, int val) {
        // The local named motionTimerValuesNumber holds the result for every idx, not only the
        // timer. It stays 0 when no band or stop count matches.
        int motionTimerValuesNumber = 0;
        // equal is the width of one timer band and is read only in the six-stop case. With 6
        // stops, 100 / 5 gives 20. It is computed for every idx.
        int equal = 100 / (mMotionTimerValuesNumber - 1);
        switch (idx) {
            case 1:
                // Brightness bands: 0–9 gives -5, and each further 9 points adds one, ending with
                // 91–100 as 5. For example, progress 50 gives 0.
                if (val >= 0 && val <= 9) {
                    motionTimerValuesNumber = -5;
                } else if (val <= 18) {
                    motionTimerValuesNumber = -4;
                } else if (val <= 27) {
                    motionTimerValuesNumber = -3;
                } else if (val <= 36) {
                    motionTimerValuesNumber = -2;
                } else if (val <= 45) {
                    motionTimerValuesNumber = -1;
                } else if (val <= 54) {
                    motionTimerValuesNumber = 0;
                } else if (val <= 63) {
                    motionTimerValuesNumber = 1;
                } else if (val <= 72) {
                    motionTimerValuesNumber = 2;
                } else if (val <= 81) {
                    motionTimerValuesNumber = 3;
                } else if (val <= 90) {
                    motionTimerValuesNumber = 4;
                } else if (val <= 100) {
                    motionTimerValuesNumber = 5;
                }
                break;
            case 2:
                // Color bands are mirrored: 0–9 gives 5 and 91–100 gives -5. For example, progress
                // 30 gives 2.
                if (val >= 0 && val <= 9) {
                    motionTimerValuesNumber = 5;
                } else if (val <= 18) {
                    motionTimerValuesNumber = 4;
                } else if (val <= 27) {
                    motionTimerValuesNumber = 3;
                } else if (val <= 36) {
                    motionTimerValuesNumber = 2;
                } else if (val <= 45) {
                    motionTimerValuesNumber = 1;
                } else if (val <= 54) {
                    motionTimerValuesNumber = 0;
                } else if (val <= 63) {
                    motionTimerValuesNumber = -1;
                } else if (val <= 72) {
                    motionTimerValuesNumber = -2;
                } else if (val <= 81) {
                    motionTimerValuesNumber = -3;
                } else if (val <= 90) {
                    motionTimerValuesNumber = -4;
                } else if (val <= 100) {
                    motionTimerValuesNumber = -5;
                }
                break;
            case 3:
                switch (mMotionTimerValuesNumber) {
                    // Four stops split at 25, 50 and 75. For example, 10 gives 5 minutes, 40 gives
                    // 15, 60 gives 30 and 90 gives 60.
                    case 4:
                        if (val >= 0 && val < 25) {
                            motionTimerValuesNumber = 5;
                        } else if (val < 50) {
                            motionTimerValuesNumber = 15;
                        } else if (val < 75) {
                            motionTimerValuesNumber = 30;
                        } else if (val <= 100) {
                            motionTimerValuesNumber = 60;
                        }
                        break;
                    // Five stops split at 20, 40 and 60, with 80 itself still giving 30. The first
                    // band, below 20, gives 100.
                    case 5:
                        if (val >= 0 && val < 20) {
                            motionTimerValuesNumber = 100;
                        } else if (val < 40) {
                            motionTimerValuesNumber = 5;
                        } else if (val < 60) {
                            motionTimerValuesNumber = 15;
                        } else if (val <= 80) {
                            motionTimerValuesNumber = 30;
                        } else if (val <= 100) {
                            motionTimerValuesNumber = 60;
                        }
                        break;
                    case 6:
                        // Six stops split at multiples of equal. With equal at 20: 10 gives 15, 30
                        // gives 30, 50 gives 60, 60 to 80 give 120, and 81 to 100 give 240.
                        if (val >= 0 && val < equal) {
                            motionTimerValuesNumber = 15;
                        } else if (val < equal * 2) {
                            motionTimerValuesNumber = 30;
                        } else if (val < equal * 3) {
                            motionTimerValuesNumber = 60;
                        } else if (val <= equal * 4) {
                            motionTimerValuesNumber = 120;
                        } else if (val <= 100) {
                            motionTimerValuesNumber = 240;
                        }
                        break;
                }
                break;
            case 4:
                // Sensitivity splits at 33 and 66. For example, 20 gives 1, 50 gives 2 and 70
                // gives 3; anything from 66 up gives 3.
                if (val >= 0 && val < 33) {
                    motionTimerValuesNumber = 1;
                } else if (val >= 33 && val < 66) {
                    motionTimerValuesNumber = 2;
                } else {
                    motionTimerValuesNumber = 3;
                }
                break;
        }
        return motionTimerValuesNumber;
    }

    //method to get the ArrayList of smt item's progress, percentage and color for Motion sensor timer seekbar
    private ArrayList<ProgressItem> getMotionSensorProgressBar() {
        // Each segment is 100/(stops - 1) points wide: 25 with five stops, 20 with six, and about
        // 33.3 with four.
        float width = 100f / (mMotionTimerValuesNumber - 1);
        Log.d(TAG, "width:" + width);
        // Five segments are added whatever the stop count. Each builder assigns a fresh list to
        // the shared progressItemList field, so lists already handed to a seek bar are not changed
        // by later builders.
        progressItemList = new ArrayList<>();
        // data for progressItem1
        ProgressItem progressItem = new ProgressItem();
        progressItem.progressItemPercentage = width;
        progressItem.color = R.color.color_999999;
        progressItemList.add(progressItem);
        // data for progressItem2
        ProgressItem progressItem1 = new ProgressItem();
        progressItem1.progressItemPercentage = width;
        progressItem1.color = R.color.color_999999;
        progressItemList.add(progressItem1);
        // data for progressItem3
        ProgressItem progressItem2 = new ProgressItem();
        progressItem2.progressItemPercentage = width;
        progressItem2.color = R.color.color_999999;
        progressItemList.add(progressItem2);

        // data for progressItem4
        ProgressItem progressItem3 = new ProgressItem();
        progressItem3.progressItemPercentage = width;
        progressItem3.color = R.color.color_999999;
        progressItemList.add(progressItem3);

        ProgressItem progressItem4 = new ProgressItem();
        progressItem4.progressItemPercentage = width;
        progressItem4.color = R.color.color_999999;
        progressItemList.add(progressItem4);

        return progressItemList;
    }

    //method to get the ArrayList of color item's progress, percentage and color for color seekbar
    private ArrayList<ProgressItem> getColorProgressBar() {
        // Builds eleven 9-point segments, one for each color band in getMappedValue, running
        // through the listed color resources from progress 0 toward 100.
        progressItemList = new ArrayList<>();
        // data for progressItem1
        ProgressItem progressItem = new ProgressItem();
        progressItem.progressItemPercentage = 9;
        progressItem.color = R.color.color_8ddeed;
        progressItemList.add(progressItem);
        // data for progressItem2
        ProgressItem progressItem1 = new ProgressItem();
        progressItem1.progressItemPercentage = 9;
        progressItem1.color = R.color.color_a1eaf6;
        progressItemList.add(progressItem1);
        // data for progressItem3
        ProgressItem progressItem2 = new ProgressItem();
        progressItem2.progressItemPercentage = 9;
        progressItem2.color = R.color.color_bcf4fc;
        progressItemList.add(progressItem2);
        // data for progressItem4
        ProgressItem progressItem3 = new ProgressItem();
        progressItem3.progressItemPercentage = 9;
        progressItem3.color = R.color.color_cdf0f9;
        progressItemList.add(progressItem3);
        // data for progressItem5
        ProgressItem progressItem4 = new ProgressItem();
        progressItem4.progressItemPercentage = 9;
        progressItem4.color = R.color.color_e4f6ff;
        progressItemList.add(progressItem4);
        // data for progressItem6
        ProgressItem progressItem5 = new ProgressItem();
        progressItem5.progressItemPercentage = 9;
        progressItem5.color = R.color.color_ffffff;
        progressItemList.add(progressItem5);
        // data for progressItem7
        ProgressItem progressItem6 = new ProgressItem();
        progressItem6.progressItemPercentage = 9;
        progressItem6.color = R.color.color_fdfbde;
        progressItemList.add(progressItem6);
        // data for progressItem8
        ProgressItem progressItem7 = new ProgressItem();
        progressItem7.progressItemPercentage = 9;
        progressItem7.color = R.color.color_fcf8c9;
        progressItemList.add(progressItem7);
        // data for progressItem9
        ProgressItem progressItem8 = new ProgressItem();
        progressItem8.progressItemPercentage = 9;
        progressItem8.color = R.color.color_f7f5b5;
        progressItemList.add(progressItem8);
        // data for progressItem10
        ProgressItem progressItem9 = new ProgressItem();
        progressItem9.progressItemPercentage = 9;
        progressItem9.color = R.color.color_f4f49b;
        progressItemList.add(progressItem9);
        // data for progressItem11
        ProgressItem progressItem10 = new ProgressItem();
        progressItem10.progressItemPercentage = 9;
        progressItem10.color = R.color.color_f1ed87;
        progressItemList.add(progressItem10);
        return progressItemList;
    }

    //method to get the ArrayList of brightness item's progress, percentage and color for brightness seekbar
    private ArrayList<ProgressItem> getBrightnessProgressBar() {
        // Builds eleven 9-point segments, one for each brightness band. They run from the
        // 100_black resource at progress 0 through lighter black resources to eeeded in the top
        // band.
        progressItemList = new ArrayList<>();
        // data for progressItem1
        ProgressItem progressItem = new ProgressItem();
        progressItem.progressItemPercentage = 9;
        progressItem.color = R.color.color_100_black;
        progressItemList.add(progressItem);
        // data for progressItem2
        ProgressItem progressItem1 = new ProgressItem();
        progressItem1.progressItemPercentage = 9;
        progressItem1.color = R.color.color_90_black;
        progressItemList.add(progressItem1);
        // data for progressItem3
        ProgressItem progressItem2 = new ProgressItem();
        progressItem2.progressItemPercentage = 9;
        progressItem2.color = R.color.color_80_black;
        progressItemList.add(progressItem2);
        // data for progressItem4
        ProgressItem progressItem3 = new ProgressItem();
        progressItem3.progressItemPercentage = 9;
        progressItem3.color = R.color.color_70_black;
        progressItemList.add(progressItem3);
        // data for progressItem5
        ProgressItem progressItem4 = new ProgressItem();
        progressItem4.progressItemPercentage = 9;
        progressItem4.color = R.color.color_60_black;
        progressItemList.add(progressItem4);
        // data for progressItem6
        ProgressItem progressItem5 = new ProgressItem();
        progressItem5.progressItemPercentage = 9;
        progressItem5.color = R.color.color_50_black;
        progressItemList.add(progressItem5);
        // data for progressItem7
        ProgressItem progressItem6 = new ProgressItem();
        progressItem6.progressItemPercentage = 9;
        progressItem6.color = R.color.color_40_black;
        progressItemList.add(progressItem6);
        // data for progressItem8
        ProgressItem progressItem7 = new ProgressItem();
        progressItem7.progressItemPercentage = 9;
        progressItem7.color = R.color.color_30_black;
        progressItemList.add(progressItem7);
        // data for progressItem9
        ProgressItem progressItem8 = new ProgressItem();
        progressItem8.progressItemPercentage = 9;
        progressItem8.color = R.color.color_20_black;
        progressItemList.add(progressItem8);
        // data for progressItem10
        ProgressItem progressItem9 = new ProgressItem();
        progressItem9.progressItemPercentage = 9;
        progressItem9.color = R.color.color_10_black;
        progressItemList.add(progressItem9);
        // data for progressItem11
        ProgressItem progressItem10 = new ProgressItem();
        progressItem10.progressItemPercentage = 9;
        progressItem10.color = R.color.color_eeeded;
        progressItemList.add(progressItem10);
        return progressItemList;
    }

    //method to get the ArrayList of motion sensitivity item's progress, percentage and color for slider
    private ArrayList<ProgressItem> getMotionSensitivityProgressBar() {
        // Integer division gives 33 for three stops, so the three segments cover 99 points.
        int width = 100 / (mMotionSensitivityValuesNumber);
        Log.d(TAG, "width:" + width);
        progressItemList = new ArrayList<>();
        // data for progressItem1
        ProgressItem progressItem = new ProgressItem();
        progressItem.progressItemPercentage = width;
        progressItem.color = R.color.color_999999;
        progressItemList.add(progressItem);
        // data for progressItem2
        ProgressItem progressItem1 = new ProgressItem();
        progressItem1.progressItemPercentage = width;
        // The middle segment uses COLOR_000000, while the two outer segments use color_999999.
        progressItem1.color = R.color.COLOR_000000;
        progressItemList.add(progressItem1);
        // data for progressItem3
        ProgressItem progressItem2 = new ProgressItem();
        progressItem2.progressItemPercentage = width;
        progressItem2.color = R.color.color_999999;
        progressItemList.add(progressItem2);

        return progressItemList;
    }

    /* Seek bar change listeners */
    SeekBar.OnSeekBarChangeListener brightnessSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i(TAG, "Brightness Seek onProgressChanged : progress - " + progress);
            // Sends on every user move. sendSettingRequest drops moves that stay inside the
            // current band.
            if (fromUser) {
                sendSettingRequest(1, seekBar.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // On release the bar snaps to the position of the value under the thumb. For example,
        // releasing at 65 maps to 2 and jumps to 70.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // To set the SeekBar onto required position
            seekBar.setProgress(getMappingProgress(1,
                    getMappedValue(1, seekBar.getProgress())));
        }
    };
    /**
     * Follows the brightness pattern on the mirrored color mapping. For example, releasing at 30
     * maps to 2 and snaps to 28.
     */
    SeekBar.OnSeekBarChangeListener colorSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i(TAG, "Color Seek onProgressChanged : progress - " + progress);
            if (fromUser) {
                sendSettingRequest(2, seekBar.getProgress());

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // To set the SeekBar onto required position
            seekBar.setProgress(getMappingProgress(2,
                    getMappedValue(2, seekBar.getProgress())));
        }
    };
    /**
     * The timer bar sends nothing while it is dragged; only the release sends.
     */
    SeekBar.OnSeekBarChangeListener motionSensorSeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "motionSensorSeekbarListener:onProgressChanged : progress : " + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "motionSensorSeekbarListener:onStartTrackingTouch");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "motionSensorSeekbarListener:onStopTrackingTouch");
            // The request goes first, so mLatestMotionTimerValueSet already holds the new value
            // when the highlight below reads it.
            sendSettingRequest(3, seekBar.getProgress());
            // With 4 stops, a release at 40 maps to 15 minutes and snaps to 38, and then the 15
            // label turns black.
            seekBar.setProgress(getMappingProgress(3, getMappedValue(3, seekBar.getProgress())));
            highlightCurrentMotionTimerValue();
        }
    };
    SeekBar.OnSeekBarChangeListener motionSensitivitySeekbarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.d(TAG, "motionSensitivitySeekbarListener:onProgressChanged - Progress : " + progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            Log.d(TAG, "motionSensitivitySeekbarListener:onStartTrackingTouch ");
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int value = seekBar.getProgress();
            Log.d(TAG, "motionSensitivitySeekbarListener:onStopTrackingTouch. value - " + value);
            // For example, a release at 45 sends value 2, the bar snaps to 50, and the medium
            // label turns black.
            sendSettingRequest(4, value);
            seekBar.setProgress(getMappingProgress(4, getMappedValue(4, value)));
            highlightCurrentMotionSensitivityValue();
        }
    };

    // Listener for the motion sensor timer switch, sends the timer set request to the connected TV
    CompoundButton.OnCheckedChangeListener mMotionTimerSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Turning the switch off stores never and hides the slider and labels. Turning it on
            // resets the timer to MTIMER_DEFAULT_VALUE, shows the slider and labels, and puts the
            // thumb at 15's position, which is 38 with four stops.
            Log.d(TAG, "MotionSensorSwitch switch status :" + isChecked);
            String value = "";
            if (!isChecked) {
                mMotionSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_off_bg));
                if (mLatestMotionTimerValueSet != MTIMER_NEVER_VALUE) {
                    mLatestMotionTimerValueSet = MTIMER_NEVER_VALUE;
                    value = "off";
                }
                mMotionSensorSeekbar.setVisibility(View.GONE);
                mMotionSensorValueLabels.setVisibility(View.GONE);
            } else {
                mLatestMotionTimerValueSet = MTIMER_DEFAULT_VALUE;
                value = String.valueOf(MTIMER_DEFAULT_VALUE);
                mMotionSensorSwitch.setTrackDrawable(getResources().getDrawable(R.drawable.switch_on));
                mMotionSensorSeekbar.setVisibility(View.VISIBLE);
                mMotionSensorValueLabels.setVisibility(View.VISIBLE);
                int progress = getMappingProgress(3, mLatestMotionTimerValueSet);
                mMotionSensorSeekbar.setProgress(progress);
                highlightCurrentMotionTimerValue();
            }
            // Every change that reaches this listener sends a timer request and a click event with
            // code 122. initSettings detaches the listener, so loading the cache sends neither.
            setMotionSensorTimer(Utils.getRandomUUID(), value, frameSettingResponse);
            AnalyticsManager.getInstance().sendClickEvent(122, value, null, null);
        }
    };
    /**
     * A single callback serves every fetch and set request. It routes by the response name, not by
     * request id.
     */
    FrameSettingResponse frameSettingResponse = new FrameSettingResponse() {
        @Override
        public void onResponse(String id, String response, FrameSettingsResponseData frameSettingsResponseData) {
            // Most replies refresh the controls. The brightness_changed and
            // color_temperature_changed events only update the cache.
            boolean updateUI = true;
            Log.d(TAG, "onResponse: " + response);
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            switch (response) {
                case "btspeaker_setting_changed":
                case "btspeaker_setting":
                    // Any value other than "on", compared without regard to case, counts as off.
                    if (frameSettingsResponseData.getValue().equalsIgnoreCase("on")) {
                        frameTVSettings.setBluetoothSpeakerStatus(true);
                    } else {
                        frameTVSettings.setBluetoothSpeakerStatus(false);
                    }
                    break;
                case "brightness_sensor_setting_changed":
                case "brightness_sensor_setting":
                    if (frameSettingsResponseData.getValue().equalsIgnoreCase("on")) {
                        frameTVSettings.setBrightnessSensorSetting(true);
                    } else {
                        frameTVSettings.setBrightnessSensorSetting(false);
                    }
                    break;
                // There is no break here: brightness_changed clears updateUI, then falls into the
                // brightness case, which stores the value.
                case "brightness_changed":
                    updateUI = false;
                case "brightness":
                    frameTVSettings.setBrightnessValue(Integer.valueOf(frameSettingsResponseData.getValue()));
                    break;
                case "color_temperature_changed":
                    updateUI = false;
                case "color_temperature":
                    frameTVSettings.setColorTemperatureValue(Integer.valueOf(frameSettingsResponseData.getValue()));
                    break;
                // Art-mode replies set the shared flag that sendSettingRequest checks. On "on",
                // the held brightness and color are sent and cleared, so each is sent only once.
                case "artmode_status":
                case "art_mode_changed":
                    Log.d(TAG, "frameSettingsResponseData.getValue() - " + frameSettingsResponseData.getValue());
                    if (frameSettingsResponseData.getValue().equalsIgnoreCase("on")) {
                        FrameTVDataManager.setFrameArtMode(1);
                        if (onTouchBrightness != null) {
                            setBrightness(Utils.getRandomUUID(), onTouchBrightness, frameSettingResponse);
                            onTouchBrightness = null;
                        }
                        if (onTouchColor != null) {
                            setColorTemperature(Utils.getRandomUUID(), onTouchColor, frameSettingResponse);
                            onTouchColor = null;
                        }
                    } else {
                        FrameTVDataManager.setFrameArtMode(0);
                    }
                    break;
                case "motion_sensitivity_changed":
                case "motion_sensitivity":
                    int value = Integer.valueOf(frameSettingsResponseData.getValue());
                    Log.d(TAG, "SET_MOTION_SENSITIVITY_EVENT: value - " + value);
                    // The field is set here too, and initSettings below sets it from the cache
                    // again.
                    mLatestMotionSensitivityValueSet = value;
                    frameTVSettings.setMotionSensitivityValue(value);
                    break;
                case "motion_timer_changed":
                case "motion_timer":
                    Log.d(TAG, "val" + frameSettingsResponseData.getValue());
                    // "off" is stored as MTIMER_NEVER_VALUE; any other value is parsed as minutes.
                    if (frameSettingsResponseData.getValue().equalsIgnoreCase("off")) {
                        frameTVSettings.setMotionSensorTimerValue(MTIMER_NEVER_VALUE);
                    } else {
                        frameTVSettings.setMotionSensorTimerValue(Integer.valueOf(frameSettingsResponseData.getValue()));
                    }
                    break;
            }
            // The cache object is written back for every response, including names not handled
            // above.
            FrameTVDataManager.getInstance().setFrameTVSettings(frameTVSettings);
            // initSettings touches views, so it is posted with runOnUiThread, which runs it at
            // once when already on the UI thread.
            if (updateUI) {
                FrameTVSettingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initSettings();
                    }
                });
            }
        }

        @Override
        public void onError(String id, String response, String errorMessage) {
            Log.d(TAG, "onError: " + response + " : " + errorMessage);
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            // As update failed restoring the last set progress value for the slider
            FrameTVSettingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initSettings();
                }
            });

        }
    };

    // To check whether the TV is in art mode or not
    private void checkTVMode() {
        // The reply updates the art-mode flag through frameSettingResponse.
        fetchArtModeStatus(Utils.getRandomUUID(), frameSettingResponse);
    }

    // Fetch all the required latest data for settings before proceeding
    private void refreshFrameSettings() {
        // Each fetch gets its own random id. Each reply, in whatever order it arrives, updates one
        // cached setting and reruns initSettings.
        fetchMotionSensorTimer(Utils.getRandomUUID(), frameSettingResponse);
        fetchMotionSensitivity(Utils.getRandomUUID(), frameSettingResponse);
        fetchColorTemperature(Utils.getRandomUUID(), frameSettingResponse);
        fetchBrightness(Utils.getRandomUUID(), frameSettingResponse);
        fetchBtSpeakerSetting(Utils.getRandomUUID(), frameSettingResponse);
        fetchBrightnessSensorSetting(Utils.getRandomUUID(), frameSettingResponse);
    }

    private void showAlertDialog() {
        try {
            // The dialog is built once and kept in mSwitchModeAlertDialog. Later calls only show
            // it again.
            if (null == mSwitchModeAlertDialog) {
                String messageString = getResources().getString(R.string.MAPP_SID_FRAMETV_COMPLETE_SETTINGS_SWTICHING_TV_ARTMODE);
                String titleString = getResources().getString(R.string.MAPP_SID_FRAMETV_THE_FRAME_SETTINGS);
                String positive = getResources().getString(R.string.COM_SID_SELECT_NETWROK_SPEAEKR_SWITCH);
                String negative = getResources().getString(R.string.COM_SID_CANCEL);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(messageString)
                        .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Asks the TV to enter art mode. The art-mode reply then sends the
                                // held brightness and color.
                                setArtModeStatus(Utils.getRandomUUID(), "on", frameSettingResponse);
                            }
                        });
                builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "cancel pressed");
                        // Cancel only dismisses the dialog. Held values stay stored and are sent
                        // if a later art-mode reply reports on.
                        dialog.dismiss();
                    }
                });
                builder.setTitle(titleString);
                mSwitchModeAlertDialog = builder.create();
                // Window to dim the background screen
                WindowManager.LayoutParams lp = mSwitchModeAlertDialog.getWindow().getAttributes();
                // A dimAmount of 0.5 together with FLAG_DIM_BEHIND darkens the screen behind the
                // dialog by half.
                lp.dimAmount = 0.5f;
                mSwitchModeAlertDialog.getWindow().setAttributes(lp);
                mSwitchModeAlertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // The dialog's buttons exist once it is created.
                mSwitchModeAlertDialog.create();
                Button cancelButton = (mSwitchModeAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE));
                // Button text is set to 57 pixels, and a null transformation method shows the text
                // as written, without transforms such as all caps.
                cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 57f);
                cancelButton.setTransformationMethod(null);
                Button positiveButton = (mSwitchModeAlertDialog.getButton(DialogInterface.BUTTON_NEUTRAL));
                LinearLayout.LayoutParams positiveButtonLL = (LinearLayout.LayoutParams) positiveButton
                        .getLayoutParams();
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 57f);
                positiveButtonLL.gravity = Gravity.RIGHT;
                positiveButton.setLayoutParams(positiveButtonLL);
                positiveButton.setTransformationMethod(null);
            }
            // isShowing stops a second show call while the dialog is up, as happens during
            // repeated moves outside art mode.
            if (!mSwitchModeAlertDialog.isShowing()) {
                Log.i(TAG, "Showing the Dialog");
                mSwitchModeAlertDialog.show();
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog is printed and does not reach the
            // caller.
            e.printStackTrace();
        }
    }

    private void sendResultToFrameTVActivity(boolean backToEden) {
        Log.d(TAG, "sendResultToFrameTVActivity : " + 100);
        // The caller receives result code 100, with the eden flag under "eden request key" and
        // this class's simple name under "OriginActivity", and then the activity finishes.
        Intent intent = new Intent();
        intent.putExtra("eden request key", backToEden);
        intent.putExtra("OriginActivity", this.getClass().getSimpleName());
        setResult(100, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishes whenever the activity is paused. Coming back means a new instance, which
        // fetches every setting again.
        finish();
    }
}
