/*
 * Drives an on-screen TV remote: it inflates a layout picked by the connected TV's model year,
 * attaches listeners to the views, and turns taps into key events sent through the connected
 * device's RemoteProvider. Single-shot keys go through onClick as CLICK operations. Arrows, enter,
 * channel, volume, voice and the touchpad arrows go through touch listeners as PRESS and RELEASE
 * pairs, and onClick skips those ids so they are not sent twice. The arrow keys share timing state
 * with a delayed Runnable on a Handler, which tells quick repeated taps from held presses.
 * onResume relies on the views onCreateView looked up, and the gamepad screen reports back through
 * onActivityResult.
 */
package com.samsung.multiscreen.msf20.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.internal.NavigationMenu;
import android.support.v4.app.Fragment;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.ListPopupWindow;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.activities.GamepadActivity;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.PermissionDenyActivity;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.CommandInfo;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.Event;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.KeyOperation;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RCKey;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlEventHelper;
import com.samsung.multiscreen.msf20.receivers.WifiReceiver;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TPadView;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.multiscreen.msf20.views.TextView700;
import com.samsung.smartview.IExtraButtonSupport;
import com.samsung.smartview.SmartViewShare;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener, touch listener and extra-button callback, so one instance
 * handles every key view plus the TV's answer about the extra button.
 */
public class RemoteFragment extends Fragment implements View.OnClickListener, View.OnTouchListener, IExtraButtonSupport {


    private static final String TAG = RemoteFragment.class.getSimpleName();

    /**
     * Sentinel for mLastIDPressSent meaning no arrow PRESS is waiting for its RELEASE; the field
     * starts at it and the navigation release paths reset it.
     */
    private static final int INVALID_ID = 0;
    /**
     * Result codes from the gamepad screen; handleGamepadResult leaves the remote on the first and
     * returns to portrait on the second.
     */
    public static final int RESULT_CODE_CLOSE_REMOTE = 111;
    public static final int RESULT_CODE_CLOSE_GAMEPAD= 222;
    /**
     * Request code for the gamepad screen; it fits in 16 bits, which a support-library Fragment
     * needs to route the result back to its own onActivityResult.
     */
    public static final int REQUEST_CODE_GAMEPAD = 12123;

    private static final long EVENT_SEND_THRESHOLD_DURATION = 250; /* Event threshold duration to differentiate between event sent from long press and in immediate succession.*/
    private static final long LONG_PRESS_THRESHOLD_DURATION = 667; /* Slightly higher than android long press milliseconds*/

    /**
     * Timing state shared by mNavigationListener and mRunnable: time of the last arrow PRESS, id
     * last touched down, id whose PRESS still needs a RELEASE, and whether the current touch sent
     * a PRESS that ACTION_UP must release.
     */
    private long mEventSendTime;
    private int mNavigationID;
    private int mLastIDPressSent = INVALID_ID;
    private boolean mSendSuccess;

    /**
     * Ids of views currently touched down through onTouch, added on ACTION_DOWN and removed on up
     * or cancel; it is static, so all instances and every caller of getHeldPresses share one list.
     */
    private static List<Integer> heldPresses = new ArrayList<>();

    /**
     * Time in ms of the last accepted voice ACTION_DOWN; static, so the 500 ms debounce in onTouch
     * spans fragment instances.
     */
    static long lastVoicePress = 0;

    public static RemoteFragment newInstance() {

        RemoteFragment fragment = new RemoteFragment();

        return fragment;
    }

    private KpiService mKpiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // sendKeyPressToTV uses this to log PRESS events, so it has to be set before any key is
        // sent; onCreate runs before onCreateView attaches the listeners.
        mKpiService = KpiService.getInstance();

    }

    private ImageView framePowerButton;
    private TextView700 powerButtonText;
    private ImageView powerButton;

    private ImageView channelUp;
    /**
     * Set in onResume; onClick reads it to choose between the power-off popup and sending the
     * power key directly.
     */
    private boolean isConnectedToFrameTv;
    private ImageView channelDown;
    private ImageView volumeDown;
    private ImageView volumeUp;
    private ImageView voice;
    private ImageView dismissRemote;

    private Button dPadUpArrow;
    private Button dPadDownArrow;
    private Button dPadLeftArrow;
    private Button dPadRightArrow;
    private Button dPadCenter;

    private RelativeLayout dpadRL;
    private RelativeLayout numPadRL;
    private RelativeLayout touchPadRL;
    private RelativeLayout remoteControlLayout;
    private View remoteControlPlayerOptions;
    private Switch showKeyPadButton;
    private View border;
    private TextView600 extraButton;
    private ImageView colorButton;

    private ImageView moreButton;

    /**
     * Toggle for the play key: false sends pause, true sends play, and it flips on each click.
     */
    private boolean mIsPlayed;


    /**
     * Whether the number pad is showing instead of the navigation area; kept so onResume can
     * reapply the same pad.
     */
    private boolean dPadHidden = false;
    /**
     * Model year parsed in onCreateView; 2017 and later use the newer layout, which has the power
     * text and frame power views.
     */
    private int mConnectedTVYear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no connected device, every listed activity is told of the disconnect, and
        // activities other than MainActivity also fall back to device selection. Nothing is
        // inflated on this path, so the method returns whatever remoteControlLayout already holds.
        Device connectedDevice = SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice();
        if (connectedDevice == null) {
            SmartViewApplication.getInstance().getDeviceManager().setConnectedDevice(null);
            SmartViewApplication.getInstance().getWifiReceiver();
            List<BaseActivity> list = WifiReceiver.getList();

            for (BaseActivity activity : list) {
                if (!(activity instanceof MainActivity)) {
                    activity.handleWifiConnectionLost();
                    activity.showDeviceSelectScreen(getActivity());
                }
                activity.onDeviceDisconnect();
            }

        } else {

            // parseInt throws NumberFormatException unless the model year is a plain decimal
            // string; for example "2018" selects the newer layout and "2016" the older one.
            mConnectedTVYear = Integer.parseInt(connectedDevice.getModelYear());

            if (mConnectedTVYear >= 2017)
            {
                // Only this layout has the power text and frame power button, so those fields stay
                // null for older TVs; onResume touches them only when the year is 2017 or later.
                remoteControlLayout = (RelativeLayout) inflater.inflate(
                        R.layout.remote_control_2017, null);

                powerButtonText = (TextView700) remoteControlLayout.findViewById(R.id.rc_power_text);
                powerButtonText.setOnClickListener(this);

                framePowerButton = (ImageView) remoteControlLayout.findViewById(R.id.rc_frame_power_button_1);
                framePowerButton.setOnClickListener(this);
            }
            else
            {
                remoteControlLayout = (RelativeLayout) inflater.inflate(
                        R.layout.remote_control_below_tvmodel_2017, null);
            }


            // Makes this fragment the click listener of every view in the tree first, so the
            // specific listeners set below and in initPopupMenu replace it where they differ.
            setOnClick(remoteControlLayout);

            ((RelativeLayout)remoteControlLayout.findViewById(R.id.remote_tpad)).addView(new TPadView(getContext()));
            // The touchpad arrows use the same timed press logic as the d-pad arrows.
            remoteControlLayout.findViewById(R.id.rc_tpad_left).setOnTouchListener(mNavigationListener);
            remoteControlLayout.findViewById(R.id.rc_tpad_up).setOnTouchListener(mNavigationListener);
            remoteControlLayout.findViewById(R.id.rc_tpad_right).setOnTouchListener(mNavigationListener);
            remoteControlLayout.findViewById(R.id.rc_tpad_down).setOnTouchListener(mNavigationListener);

            // An unsupported voice key is made INVISIBLE rather than GONE, so it still takes its
            // space in the layout.
            if (SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice() != null)
            {
                if (SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getIsVoiceSupported())
                {
                    remoteControlLayout.findViewById(R.id.rc_voice).setVisibility(View.VISIBLE);
                }
                else
                {
                    remoteControlLayout.findViewById(R.id.rc_voice).setVisibility(View.INVISIBLE);
                }
            }

            dPadDownArrow = (Button) remoteControlLayout.findViewById(R.id.rc_down);
            dPadDownArrow.setOnTouchListener(mNavigationListener);

            dPadUpArrow = (Button) remoteControlLayout.findViewById(R.id.rc_up);
            dPadUpArrow.setOnTouchListener(mNavigationListener);

            dPadLeftArrow = (Button) remoteControlLayout.findViewById(R.id.rc_left);
            dPadLeftArrow.setOnTouchListener(mNavigationListener);

            dPadRightArrow = (Button) remoteControlLayout.findViewById(R.id.rc_right);
            dPadRightArrow.setOnTouchListener(mNavigationListener);

            dPadCenter = (Button) remoteControlLayout.findViewById(R.id.rc_enter);
            // Enter, channel, volume and voice send PRESS and RELEASE from onTouch with no repeat
            // timing; onClick ignores these ids.
            dPadCenter.setOnTouchListener(this);

            channelUp = (ImageView) remoteControlLayout.findViewById(R.id.rc_channel_up);
            channelUp.setOnTouchListener(this);

            channelDown = (ImageView) remoteControlLayout.findViewById(R.id.rc_channel_down);
            channelDown.setOnTouchListener(this);

            volumeDown = (ImageView) remoteControlLayout.findViewById(R.id.rc_volume_minus);
            volumeDown.setOnTouchListener(this);

            volumeUp = (ImageView) remoteControlLayout.findViewById(R.id.rc_volume_plus);
            volumeUp.setOnTouchListener(this);

            voice = (ImageView) remoteControlLayout.findViewById(R.id.rc_voice);
            voice.setOnTouchListener(this);

            dpadRL = (RelativeLayout) remoteControlLayout.findViewById(R.id.remote_dpad);
            numPadRL = (RelativeLayout) remoteControlLayout.findViewById(R.id.remote_control_keypad);
            touchPadRL = (RelativeLayout) remoteControlLayout.findViewById(R.id.ll_remote_touchpad);
            dismissRemote = (ImageView) remoteControlLayout.findViewById(R.id.remote_pull_down);
            dismissRemote.setOnClickListener(this);

            showKeyPadButton = (Switch) remoteControlLayout.findViewById(R.id.rc_switch);
            // Unchecked before the listener is attached, so setup does not trigger
            // hideNumpadShowDPad.
            showKeyPadButton.setChecked(false);

            showKeyPadButton
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Checked shows the number pad; unchecked brings back the d-pad or the
                            // touchpad.
                            hideNumpadShowDPad(isChecked);
                        }
                    });
            remoteControlPlayerOptions = remoteControlLayout.findViewById(R.id.remote_control_player_controls);
            border = remoteControlLayout.findViewById(R.id.border_under_123_button);
            extraButton = (TextView600) remoteControlLayout.findViewById(R.id.rc_smart_hub_extra);
            extraButton.setOnClickListener(this);
            
            colorButton = (ImageView) remoteControlLayout.findViewById(R.id.rc_color);
            colorButton.setOnClickListener(this);
            
            moreButton = (ImageView) remoteControlLayout.findViewById(R.id.more);
            moreButton.setOnClickListener(this);

            powerButton =(ImageView) remoteControlLayout.findViewById(R.id.rc_power_button_1);
            powerButton.setOnClickListener(this);

            // Must come after setOnClick and the moreButton listener above, because it replaces
            // the more button's click listener with the popup menu; setLongPress relies on the
            // power views looked up above.
            initPopupMenu();
            setLongPress();
        }

        return remoteControlLayout;
    }

 

    /**
     * Shows at most one of the extra and color buttons, based on the device's model name and year.
     * Both are hidden first. The extra button shows for 2015–2016 models whose name starts with
     * neither HG nor HN, and the color button for 2017 and newer. Neither shows otherwise, for
     * example a 2014 model or an HG model from 2016.
     */
    private void checkColorExtraButtonCompatiblity() {

        extraButton.setVisibility(View.GONE);
        colorButton.setVisibility(View.GONE);

        Device connectedDevice = SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice();
        // Extra button for 2015-2016 models other than HG/HN, color button for 2017 and newer

        if (!connectedDevice.getModelName().startsWith("HG")&&(!connectedDevice.getModelName().startsWith("HN")) && Integer.parseInt(connectedDevice.getModelYear()) > 2014&&Integer.parseInt(connectedDevice.getModelYear())<2017 ) {
            // The extra button shows at once and may be hidden again when the TV's answer reaches
            // extraButtonSupport.
            extraButton.setVisibility(View.VISIBLE);
            colorButton.setVisibility(View.GONE);
            // The TV tells whether it takes the extra key; extraButtonSupport hears it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the UI thread; the answer comes back through extraButtonSupport,
                    // which moves the view change onto the UI thread itself.
                    SmartViewShare.getInstance().checkExtraButtonSupport(RemoteFragment.this);
                }
            }).start();
        }

        else if (Integer.parseInt(connectedDevice.getModelYear())>= 2017) {
            extraButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.VISIBLE);
        }
       
    }

    /**
     * Returns the live shared list, not a copy, so callers see and can change the same held ids.
     */
    public static List<Integer> getHeldPresses() {
        return heldPresses;
    }

    /**
     * A long press on return sends the exit key as one CLICK. When isConnectedToFrameTv is true, a
     * long press on any of the three power views opens the power-off popup, while a short tap
     * sends the power key from onClick.
     */
    private void setLongPress() {


        remoteControlLayout.findViewById(R.id.rc_return).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "onLongClick  : " + v.getId());
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                KeyOperation keyOperation = KeyOperation.CLICK;

                sendKeyPressToTV(keyOperation, R.id.rc_exit);

                // Returning true consumes the long press, so the return key's own click does not
                // fire as well.
                return true;
            }
        });

        // PowerOFF button
        if (DMRProvider.getInstance().isConnectedToFrameTv()) {
          
            powerButtonText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return longPressOnPowerButton(v);
                }
            });
            powerButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return longPressOnPowerButton(v);
                }
            });
            framePowerButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return longPressOnPowerButton(v);
                }
            });
        }
    }

    /**
     * Shared long-press handler for the power views; it passes PRESS and the view id to the
     * activity's power-off popup and consumes the event.
     */
    private boolean longPressOnPowerButton(View v) {
        Log.d(TAG, "Power : onLongClick  : " + v.getId());
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

        // Powering off this TV
        ((BaseActivity) getActivity()).showPowerOffPopup( SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice(),
                KeyOperation.PRESS, v.getId() );
        return true;
    }

    /**
     * Swaps between the number pad and the navigation area. True shows only the number pad and its
     * border. False hides them and shows the player controls plus either the touchpad or the
     * d-pad, as the saved show-trackpad preference says.
     */
    private void hideNumpadShowDPad(boolean hideDPad) {
        if (hideDPad) {
            dpadRL.setVisibility(View.GONE);
            touchPadRL.setVisibility(View.GONE);
            remoteControlPlayerOptions.setVisibility(View.GONE);
            remoteControlLayout.findViewById(R.id.rc_hor_border).setVisibility(View.GONE);
            numPadRL.setVisibility(View.VISIBLE);
            border.setVisibility(View.VISIBLE);

            // Records the state so onResume can restore it when the fragment resumes.
            dPadHidden = true;
        } else {
            if (SmartViewApplication.getInstance().getSharedPreferences()
                    .getShowTrackPad()) {
                dpadRL.setVisibility(View.GONE);
                touchPadRL.setVisibility(View.VISIBLE);
            } else {
                dpadRL.setVisibility(View.VISIBLE);
                touchPadRL.setVisibility(View.GONE);
            }

            remoteControlLayout.findViewById(R.id.rc_hor_border).setVisibility(View.VISIBLE);
            remoteControlPlayerOptions.setVisibility(View.VISIBLE);

            numPadRL.setVisibility(View.GONE);
            border.setVisibility(View.GONE);

            dPadHidden = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on each resume and kept for onClick; TVs before 2017 skip both branches, since
        // only the 2017 layout has these views.
        isConnectedToFrameTv = DMRProvider.getInstance().isConnectedToFrameTv();
        if (isConnectedToFrameTv && mConnectedTVYear >=2017 )  {
            framePowerButton.setVisibility(View.VISIBLE);
            powerButtonText.setVisibility(View.VISIBLE);
            powerButton.setVisibility(View.GONE);
        }
        else if(mConnectedTVYear >= 2017) {
            framePowerButton.setVisibility(View.GONE);
            powerButtonText.setVisibility(View.GONE);
            powerButton.setVisibility(View.VISIBLE);
        }
        // The rest needs the DMRProvider service, cast to TVINFO, to tell older TVs from newer
        // ones.
        if (SmartViewApplication.getInstance().getDeviceManager() != null &&
                SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice() != null &&
                SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().hasProvider(DMRProvider.class)) {
            TVINFO tv = (TVINFO) SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice()
                    .getDeviceInfo(DMRProvider.class).getDeviceService().getService();

            checkColorExtraButtonCompatiblity();
            // 2016 and newer TVs get the play_back key instead of rc_play, so the play/pause
            // toggle in onClick applies only to older sets.
            if (Util.is2016orNewerTv(tv)) {
                remoteControlLayout.findViewById(R.id.rc_play).setVisibility(View.GONE);
                remoteControlLayout.findViewById(R.id.rc_play_back).setVisibility(View.VISIBLE);
                Log.d(TAG, "Play 2016 play is 2131755059");
            } else {
                remoteControlLayout.findViewById(R.id.rc_play).setVisibility(View.VISIBLE);
                remoteControlLayout.findViewById(R.id.rc_play_back).setVisibility(View.GONE);
                Log.d(TAG, "Play 2011-2015 play is 2131755058");
            }

            // Reapplies the pad that was showing before the pause and picks up any change to the
            // trackpad preference.
            hideNumpadShowDPad(dPadHidden);
        }
    }

    /**
     * Builds the overflow menu from menuRes into a NavigationMenu, adjusts its items for the
     * connected TV, shows it at anchor and then moves its list window.
     */
    private void showPopupMenu(int menuRes, View anchor, MenuBuilder.Callback callback) {
        final Context context = anchor.getContext();
        MenuBuilder menu = new NavigationMenu(context);
        menu.setCallback(callback);
        MenuInflater inflater = new SupportMenuInflater(context);
        inflater.inflate(menuRes, menu);

        /*
        For old TV, gamepad is not supported
         */
        if (SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice() != null && SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getIsTvGamePadCompatible()) {
            // The gamepad item shows only when a device is connected and reports gamepad
            // compatibility; otherwise it is hidden.
            menu.findItem(R.id.gamepad_menu).setVisible(true);
        } else {
            menu.findItem(R.id.gamepad_menu).setVisible(false);
        }

        if (SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice() != null && SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getDeviceInfo(DMRProvider.class) != null) {
            TVINFO tv = (TVINFO) SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getDeviceInfo(DMRProvider.class)
                    .getDeviceService().getService();
            // TV_MODEL ordinals are compared, so any model at or after SIXTEEN gets the TV
            // settings title and earlier ones get the plain menu title.
            if (Util.getModel(tv).ordinal() >= Util.TV_MODEL.SIXTEEN.ordinal()) {
                menu.findItem(R.id.tv_settings_menu).setTitle(R.string.MAPP_SID_SMARTVIEW_TV_SETTINGS);
            } else {
                menu.findItem(R.id.tv_settings_menu).setTitle(R.string.COM_STR_MENU);
            }

        }

        MenuPopupHelper popup = new MenuPopupHelper(context, menu, anchor);
        popup.setForceShowIcon(true);
        popup.show();
        // The list window exists only after show(), so the offsets are read and set afterwards,
        // and show() is called again to apply them. For example, a 600 px wide list and a 96 px
        // more button give offsets of -600 and -48: the list opens to the left of the anchor and
        // half a button height higher.
        ListPopupWindow listPopupWindow = listPopupOf(popup);
        int width = listPopupWindow.getWidth();
        listPopupWindow.setHorizontalOffset(-width);
        int moreHeight = moreButton.getHeight();
        listPopupWindow.setVerticalOffset(-moreHeight / 2);
        Log.d(TAG, "width " + width + " moreHeight " + moreHeight);
        listPopupWindow.show();
    }

    /**
     * The list window of a shown menu popup. From support library 24 on, MenuPopupHelper hands out
     * its popup as a MenuPopup, which keeps the ListPopupWindow in its mPopup field.
     */
    private static ListPopupWindow listPopupOf(MenuPopupHelper popup) {
        try {
            Object menuPopup = popup.getPopup();
            Field window = menuPopup.getClass().getDeclaredField("mPopup");
            window.setAccessible(true);
            return (ListPopupWindow) window.get(menuPopup);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field becomes an unchecked IllegalStateException carrying
            // the reflective cause, so the tap that opens the menu fails.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Replaces the more button's click listener, including the one setOnClick gave it, with one
     * that opens the actions menu.
     */
    public void initPopupMenu() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPopupMenu(R.menu.actions, v, new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.gamepad_menu:
                                // Gamepad
                                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                startGamepad();
                                break;
                            case R.id.source_menu:
                                // Source
                                int id = R.id.rc_source;
                                // Sent like a button tap: a single CLICK, and only when the key is
                                // known and is not one of the press-and-release ids.
                                RCKey keyById = CommandInfo.getKeyById(id);
                                if (keyById != null && !continousPressedButtons(id)) {
                                    KeyOperation keyOperation = KeyOperation.CLICK;
                                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                    sendKeyPressToTV(keyOperation, id);
                                }

                                break;
                            case R.id.channel_list_menu:
                                // Channel List
                                id = R.id.rc_channel_list;
                                // id and keyById were declared in the source case; a switch body
                                // is one scope, so later cases reuse them after assigning new
                                // values.
                                keyById = CommandInfo.getKeyById(id);
                                if (keyById != null && !continousPressedButtons(id)) {
                                    KeyOperation keyOperation = KeyOperation.CLICK;
                                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                    sendKeyPressToTV(keyOperation, id);
                                }

                                break;
                            case R.id.tv_settings_menu:
                                // Menu
                                id = R.id.rc_menu;
                                keyById = CommandInfo.getKeyById(id);
                                if (keyById != null && !continousPressedButtons(id)) {
                                    KeyOperation keyOperation = KeyOperation.CLICK;
                                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                                    sendKeyPressToTV(keyOperation, id);
                                }

                                break;
                        }

                        // Every item, handled or not, reports the selection as consumed.
                        return true;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {
                    }
                });
            }
        });

    }

    /**
     * Opens the gamepad screen with a URL built from the TV's IP address, passed as the IP extra;
     * without a connected DMRProvider device it only logs.
     */
    private void startGamepad() {
        if (SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice() != null && SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getDeviceInfo(DMRProvider.class) != null) {
            String ipAddress = SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceService().getIPAddress();
            // Fixed secure port and API path on the TV; only the address comes from the
            // DMRProvider service.
            String gamepadUrl = "https://" + ipAddress + ":8002/api/v2/";

            Intent intent = new Intent(getActivity().getApplicationContext(), GamepadActivity.class);
            intent.putExtra("IP", gamepadUrl);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult under REQUEST_CODE_GAMEPAD.
            startActivityForResult(intent, REQUEST_CODE_GAMEPAD);
        } else {
            Log.d(TAG, "Cannot start gamepad.. not connected to TV anymore");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the gamepad request is handled; any other request code is ignored.
        switch(requestCode) {
            case REQUEST_CODE_GAMEPAD:
                handleGamepadResult(resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * Any result code other than the two constants, including the platform's cancel result, leaves
     * the screen as it is.
     */
    private void handleGamepadResult(int resultCode) {
        switch(resultCode) {
            case RESULT_CODE_CLOSE_REMOTE:
                // Leave the remote screen.
                getActivity().onBackPressed();
                break;
            case RESULT_CODE_CLOSE_GAMEPAD:
                // Back to portrait.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                break;
            default:
                break;
        }
    }

    /**
     * setOnClickListener replaces any earlier listener, so views that occur more than once in the
     * list still end with this fragment as their one listener.
     */
    private void setOnClick(RelativeLayout relativeLayout) {
        for (View v : getAllChildren(relativeLayout)) {
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
    }

    /**
     * Flattens a view tree depth-first. A leaf gives a one-item list, and a group gives, for each
     * child, the group itself followed by that child's flattened subtree. For a group G holding
     * leaves A and B the result is [G, A, G, B], while a group with no children gives an empty
     * list and is left out.
     */
    private ArrayList<View> getAllChildren(View v) {

        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * Sends the RELEASE still owed for the last arrow PRESS, if any, and clears the id so it is
     * not sent twice; does nothing when mLastIDPressSent is INVALID_ID.
     */
    public void sendReleaseIfNotSent()
    {

        Log.v(TAG, "sendReleaseIfRequired ENTRY" );
        if (mLastIDPressSent != INVALID_ID)
        {
            sendKeyPressToTV(KeyOperation.RELEASE, mLastIDPressSent);
            mLastIDPressSent = INVALID_ID;
        }
        Log.v(TAG, "sendReleaseIfRequired EXIT" );


    }

    @Override
    public void onClick(View v) {

        // The pull-down handle triggers back navigation, and the method then carries on with the
        // key lookup below.
        if (v.getId() == R.id.remote_pull_down) {
            getActivity().onBackPressed();
        }

        // Voice needs RECORD_AUDIO; without it the permission screen opens and no key is sent.
        if (v.getId() == R.id.rc_voice
                && !Util.isPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO)) {
            Intent intent = new Intent(getContext(), PermissionDenyActivity.class);
            getContext().startActivity(intent);
        } else {
            //Change rc_power_text to rc_power_button_1
            if(v.getId()==R.id.rc_power_text) {
                // This rewrites the view's own id, so this click and every later one on the power
                // text act as the power button, including the power-off check below.
                v.setId(R.id.rc_power_button_1);
            }
            Log.d(TAG, "OnCLick v= " + v.getId());
            RCKey keyById = CommandInfo.getKeyById(v.getId());

            // Keys sent from onTouch as PRESS and RELEASE are skipped here, so a tap on them is
            // not also sent as a CLICK.
            if (keyById != null && !continousPressedButtons(v.getId())) {
                int id = v.getId();

                // Play alternates keys: mIsPlayed starts false, so the first click sends pause and
                // sets it true, the next click sends play, and so on.
                if (v.getId() == R.id.rc_play) {
                    if (mIsPlayed)
                        id = R.id.rc_play;
                    else
                        id = R.id.rc_pause;

                    mIsPlayed = !mIsPlayed;
                }

                KeyOperation keyOperation = KeyOperation.CLICK;

                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // When isConnectedToFrameTv is false, the power buttons ask for confirmation
                // through the activity's popup. When it is true, a tap sends the power key
                // directly and the popup comes from the long press.
                if ((v.getId() == R.id.rc_power_button_1 || v.getId() == R.id.rc_frame_power_button_1)
                        && !isConnectedToFrameTv) {
                    // Powering off this TV
                    ((BaseActivity) getActivity()).showPowerOffPopup(SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice(),
                            keyOperation, v.getId());
                } else {
                    sendKeyPressToTV(keyOperation, id);
                }
            }
        }

    }

    /**
     * Ids whose keys go out as separate PRESS and RELEASE from touch listeners rather than as one
     * CLICK; onClick, the popup menu and onTouch all rely on this split.
     */
    private boolean continousPressedButtons(int id) {
        return id == R.id.rc_up ||
                id == R.id.rc_enter ||
                id == R.id.rc_down ||
                id == R.id.rc_right ||
                id == R.id.rc_left ||
                id == R.id.rc_channel_up ||
                id == R.id.rc_channel_down ||
                id == R.id.rc_volume_plus ||
                id == R.id.rc_volume_minus ||
                id == R.id.rc_voice ||
                id == R.id.rc_tpad_left ||
                id == R.id.rc_tpad_up ||
                id == R.id.rc_tpad_right ||
                id == R.id.rc_tpad_down;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {


        // Same permission gate as onClick; without RECORD_AUDIO nothing is sent and the touch is
        // not consumed.
        if (v.getId() == R.id.rc_voice
                && !Util.isPermissionGranted(getContext(), Manifest.permission.RECORD_AUDIO)) {
            Intent intent = new Intent(getContext(), PermissionDenyActivity.class);
            getContext().startActivity(intent);
        } else {
            if (v.getId() == R.id.rc_voice && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Debounce: a voice press within 500 ms of the last accepted one returns early,
                // sending no PRESS and not recording the id. For example, downs at 1000 and 1300
                // ms send one PRESS, and a down at 1600 ms is accepted because it is compared with
                // 1000.
                if (new Date().getTime() - lastVoicePress < 500) {
                    return false;
                } else {
                    lastVoicePress = new Date().getTime();
                }
            }

            KeyOperation keyOperation = null;
            if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                keyOperation = KeyOperation.RELEASE;
                // Any up or cancel on a view using this listener stops voice input and clears the
                // voice flag, whichever key it is.
                DMRProvider.getInstance().stopVoice();
                DMRProvider.getInstance().voiceClicked = false;
                // The cast to Integer makes remove() drop the id by value instead of treating it
                // as a list index.
                heldPresses.remove((Integer) v.getId());
            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                keyOperation = KeyOperation.PRESS;
                heldPresses.add(v.getId());
            }

            RCKey keyById = CommandInfo.getKeyById(v.getId());
            // Only continuous-press keys are sent here; moves and other actions leave keyOperation
            // null and send nothing.
            if (keyOperation != null && keyById != null && continousPressedButtons(v.getId())) {
                if (v.getId() == R.id.rc_voice && keyOperation == KeyOperation.PRESS) {
                    // Marks voice as active before its PRESS goes out; the next up or cancel
                    // clears the flag.
                    DMRProvider.getInstance().voiceClicked = true;
                }
                sendKeyPressToTV(keyOperation, v.getId());
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            }
        }

        // Returning false lets the view's own touch handling, including onClick, run as well.
        return false;
    }

    /**
     * Sends only while the device manager reports a connection and the connected device has a
     * RemoteProvider; otherwise the key is dropped without notice.
     */
    private void sendKeyPressToTV(KeyOperation keyOperation, int id) {
        RCKey key = CommandInfo.getKeyById(id);

        if (SmartViewApplication.getInstance().getDeviceManager().isConnected() && SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().hasProvider(RemoteProvider.class)) {
            Event keyEvent = RemoteControlEventHelper.
                    createSendRemoteKeyEvent(key.toString(), keyOperation, false);

            SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getProvider(RemoteProvider.class).sendRemoteCommand(keyEvent);
            Log.d(TAG, "Attempting to send " + keyEvent.toString() + ":" + key.toString());

            // Only PRESS is reported to analytics and to the KPI log, as btn=<key>;t=<time>, so
            // CLICK and RELEASE are not counted.
            if (keyOperation == KeyOperation.PRESS) {
                SmartViewApplication.getInstance().getAnalyticsManager().sendRemoteUsageEvent(key.toString());

                StringBuffer temp = new StringBuffer();
                temp.append("btn=" + key.toString() + ";");
                temp.append("t=" + mKpiService.getCurrentDateTime());
                mKpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_REMOTE_USAGE.id, SmartViewConstants.KPI_EVENT.EVENT_REMOTE_USAGE.name, temp.toString());
            }

        }
    }


    /**
     * Callback for checkExtraButtonSupport, which runs on a worker thread, so the view change is
     * posted to the UI thread; it is ignored once the fragment has no activity.
     */
    @Override
    public void extraButtonSupport(final boolean extraButtonCompatible) {

        //Must be run on UI thread
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (extraButtonCompatible) {
                    Log.d(TAG, "Extra button compatible");
                    extraButton.setVisibility(View.VISIBLE);
                } else {
                    Log.d(TAG, "Extra button not compatible");
                    extraButton.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Built with the fragment, so it posts to the Looper of the thread that constructs the
     * fragment, and mRunnable runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Timed press logic for the arrows. On down, a PRESS goes out at once if more than 250 ms
     * passed since the last one or a different arrow is touched; otherwise only the 667 ms delayed
     * mRunnable can send it. On up or cancel the delayed send is dropped, and a RELEASE follows
     * only if a PRESS was sent.
     */
    private View.OnTouchListener mNavigationListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int id = v.getId();

            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    mHandler.removeCallbacks(mRunnable);

                    // mSendSuccess is true only when this touch's PRESS went out, either at once
                    // or from mRunnable.
                    if (mSendSuccess) {
                        mSendSuccess = false;
                        mLastIDPressSent = INVALID_ID;
                        sendKeyPressToTV(KeyOperation.RELEASE, id);
                    }

                    break;
                }
                case MotionEvent.ACTION_DOWN: {
                    mHandler.postDelayed(mRunnable, LONG_PRESS_THRESHOLD_DURATION); // Sends the press once the key is held past the long press threshold

                    long currentTime = System.currentTimeMillis();
                    // A first tap always passes, since mEventSendTime starts at 0. Example: a tap
                    // at T sends PRESS, and lifting sends RELEASE. A second tap on the same arrow
                    // at T+200 fails both tests; lifted at T+300 it sends nothing, but held until
                    // T+867 it lets mRunnable send the PRESS, and the lift sends RELEASE. A
                    // different arrow at T+200 passes the id test.
                    if (currentTime - mEventSendTime > EVENT_SEND_THRESHOLD_DURATION || (mNavigationID != 0 && mNavigationID != id)) {
                        mSendSuccess = true;
                        // Cancels the delayed send posted just above, because the PRESS goes out
                        // now.
                        mHandler.removeCallbacks(mRunnable);
                        mEventSendTime = currentTime;
                        // Releases a press still owed from an earlier touch, so the previous arrow
                        // is released before the new one is pressed.
                        if (mLastIDPressSent != INVALID_ID) {
                            sendKeyPressToTV(KeyOperation.RELEASE, mLastIDPressSent);
                            mLastIDPressSent = INVALID_ID;
                        }

                        mLastIDPressSent = v.getId();
                        sendKeyPressToTV(KeyOperation.PRESS, v.getId());
                    }
                    // Remembered for the id test on the next down and for mRunnable's delayed
                    // PRESS.
                    mNavigationID = id;
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Delayed PRESS for an arrow held past LONG_PRESS_THRESHOLD_DURATION; it records the send time
     * and the owed release, so ACTION_UP or sendReleaseIfNotSent will release it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mSendSuccess = true;
            mEventSendTime = System.currentTimeMillis();
            mLastIDPressSent = mNavigationID;
            sendKeyPressToTV(KeyOperation.PRESS, mNavigationID);
        }
    };
}
