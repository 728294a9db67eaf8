/*
 * A touchpad view that turns finger gestures into remote-control input for the connected TV. When
 * the remote provider reports touch enabled, drags become throttled pointer moves and taps become
 * left clicks. Otherwise drags and flings become arrow keys and taps become Enter, with mID
 * remembering the held key so a RELEASE can follow its PRESS. onTouchEvent stores the current
 * coordinates before passing the event to the GestureDetector, so every listener callback reads
 * position from mCurrentX and mCurrentY rather than from its own event arguments.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.CommandInfo;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.KeyOperation;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlEventHelper;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

public class TPadView extends View {
    private static final String TAG = TPadView.class.getSimpleName();
    /**
     * Minimum milliseconds between pointer-move sends in touch mode, capping moves at about 25 per
     * second.
     */
    private static final long INTERVAL_BETWEEN_DRAG_SEND_EVENTS = 40;
    /**
     * Scales finger travel into pointer travel, e.g. 10 px of movement sends 15.
     */
    private static final float MULTIPLICITY_FACTOR_FOR_TOUCH = 1.5f;
    /**
     * Pixels the finger must travel from the last anchor point before an arrow key is sent.
     */
    private static final float DRAG_THRESHOLD = 150F;
    /**
     * A single scroll step longer than this marks the gesture as a fling, deferring the key to
     * onFling.
     */
    private static final float FLING_THRESHOLD = 100F;


    private DeviceManager mDeviceManager;
    private GestureDetector mGestureDetector;
    private long mDragEventSendTime;
    private float mCurrentX;
    private float mCurrentY;
    private float mPreviousX;
    private float mPreviousY;
    private boolean mIs1617Tv;
    /**
     * Resource id of the key last pressed or clicked; 0 means none, and a nonzero value makes
     * ACTION_UP send a RELEASE.
     */
    private int mID;
    private boolean mIsFling;

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            Log.d(TAG, "onDown");
            // The anchor is reset to the touch-down point, which onTouchEvent stored just before
            // the detector ran.
            mIsFling = false;
            mPreviousX = mCurrentX;
            mPreviousY = mCurrentY;
            mID = 0;
            // Zero makes the first scroll of a gesture pass the throttle check at once.
            mDragEventSendTime = 0;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Log.d(TAG, "onSingleTapConfirmed");
            if (isTouchEnabled()) {
                Log.d(TAG, "onSingleTapConfirmed isTouchEnabled " + isTouchEnabled());
                if (hasRemoteProvider()) {
                    getRemoteProvider().sendMouseClick(RemoteControl.ClickType.LeftClick);
                }
            } else {
                Log.d(TAG, "onSingleTapConfirmed isTouchEnabled " + isTouchEnabled());
                // Recording Enter in mID means the next ACTION_UP or direction change also sends
                // its RELEASE.
                mID = R.id.rc_enter;
                sendRemoteCommand(KeyOperation.CLICK, mID);

            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            Log.d(TAG, "onLongPress");
            // PRESS holds Enter down; the RELEASE comes from onTouchEvent when the finger lifts,
            // because mID is now nonzero.
            mID = R.id.rc_enter;
            sendRemoteCommand(KeyOperation.PRESS, mID);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (isTouchEnabled()) {
                // E.g. scrolls at 0, 20 and 45 ms after a send: 20 ms is skipped and 45 ms sends.
                if (System.currentTimeMillis() - mDragEventSendTime > INTERVAL_BETWEEN_DRAG_SEND_EVENTS) {
                    Log.d(TAG, "onScroll : Touch");
                    mDragEventSendTime = System.currentTimeMillis();
                    if (hasRemoteProvider()) {
                        // The delta runs from the last sent point, not the detector's distanceX,
                        // so skipped scrolls add up: 20 and -8 px since the last send become 30
                        // and -12.
                        getRemoteProvider().sendMouseMove(
                                (int) ((mCurrentX - mPreviousX) * MULTIPLICITY_FACTOR_FOR_TOUCH),
                                (int) ((mCurrentY - mPreviousY) * MULTIPLICITY_FACTOR_FOR_TOUCH));
                    }
                    mPreviousX = mCurrentX;
                    mPreviousY = mCurrentY;
                }
            } else {
                // Once a fling is flagged, later scrolls are ignored until onFling or the next
                // onDown clears the flag.
                if (!mIsFling) {
                    // distanceX and distanceY cover only the step since the previous scroll
                    // callback, so a large step means a fast swipe.
                    if ((Math.abs(distanceX) > FLING_THRESHOLD) || (Math.abs(distanceY) > FLING_THRESHOLD)) {
                        Log.d(TAG, "onScroll : Fling");
                        mIsFling = true;
                    } else {
                        Log.d(TAG, "onScroll : Drag");
                        mIsFling = false;
                        navigate();
                    }
                }
            }
            return true;
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Acts only in key mode on a flagged fling; navigate then measures the whole
            // displacement since the anchor.
            if (!isTouchEnabled() && mIsFling) {
                Log.d(TAG, "onFling");
                mIsFling = false;
                navigate();
            }
            return true;
        }
    };

    public TPadView(final Context context) {
        super(context);
        this.mDeviceManager = DeviceManager.getInstance();

        mGestureDetector = new GestureDetector(context, mGestureListener);
        setTvInfo();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // Stops a parent container from taking over the gesture midway.
        getParent().requestDisallowInterceptTouchEvent(true);
        mCurrentX = event.getX();
        mCurrentY = event.getY();

        // The coordinates above must be set first, because the listener callbacks read them.
        mGestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.d(TAG, "onUp");
            if (mID != 0) {
                sendRemoteCommand(KeyOperation.RELEASE, mID);
            }
        }

        return true;
    }

    /**
     * Turns displacement since the anchor into one arrow key, e.g. dx 200, dy -50 passes 150 with
     * |dx| larger, so Right; dx 40, dy -160 gives Up, since screen y grows downward.
     */
    private void navigate() {
        float dx = mCurrentX - mPreviousX;
        float dy = mCurrentY - mPreviousY;

        if (Math.abs(dx) > DRAG_THRESHOLD || Math.abs(dy) > DRAG_THRESHOLD) {
            // Moving the anchor means each further 150 px of travel sends another key.
            mPreviousX = mCurrentX;
            mPreviousY = mCurrentY;

            int id;

            if (Math.abs(dx) > Math.abs(dy))
                if (dx > 0) {
                    id = R.id.rc_right;
                } else {
                    id = R.id.rc_left;
                }
            else
            if (dy > 0) {
                id = R.id.rc_down;
            } else {
                id = R.id.rc_up;
            }

            // When the direction changes, the old key is released before the new one is pressed.
            if ((mID != 0) && (id != mID)) {
                Log.d(TAG, "onDirectionChange");
                sendRemoteCommand(KeyOperation.RELEASE, mID);
            }

            mID = id;
            // 2016-or-newer TVs get a single CLICK; others get PRESS, released on lift or
            // direction change.
            sendRemoteCommand(mIs1617Tv ? KeyOperation.CLICK : KeyOperation.PRESS, mID);
        }
    }

    private boolean isTouchEnabled() {
        return hasRemoteProvider() && getRemoteProvider().isTouchEnabled();
    }

    private void setTvInfo() {
        // Evaluated only at construction: if no device is connected then, mIs1617Tv stays false
        // for this view.
        if (mDeviceManager.isConnected()) {
            mIs1617Tv = Util.is2016orNewerTv((TVINFO) mDeviceManager.getConnectedDevice()
                    .getDeviceInfo(DMRProvider.class)
                    .getDeviceService().getService());
        }
    }

    private void sendRemoteCommand(KeyOperation keyOperation, int resID) {
        if (hasRemoteProvider()) {
            Log.d(TAG, "KeyOperation : " + keyOperation);
            // CommandInfo maps the view's resource id to a key, whose string form is sent.
            getRemoteProvider().sendRemoteCommand(RemoteControlEventHelper.createSendRemoteKeyEvent(
                    CommandInfo.getKeyById(resID).toString(), keyOperation, false));
        }
    }

    private boolean hasRemoteProvider() {
        // getRemoteProvider assumes a connected device, so every caller checks this first.
        return mDeviceManager.isConnected() && mDeviceManager.getConnectedDevice().hasProvider(RemoteProvider.class);
    }

    private RemoteProvider getRemoteProvider() {
        return mDeviceManager.getConnectedDevice().getProvider(RemoteProvider.class);
    }
}
