/*
 * Turns finger gestures on this view into remote-control key commands or relative mouse events,
 * and draws fading circular markers as feedback. onTouchEvent stores the latest touch position and
 * passes each event to a GestureDetector. Its listener sorts the gesture into a tap, long press,
 * drag, fling or, in touch mode, a mouse move. Drags go through navigate, which picks a direction
 * key and schedules mSendEvent on mHandler to repeat it while the finger rests. Up, cancel or
 * fling stop the repeat and send releases. Three pointer slots are animated by ObjectAnimators
 * whose updates call invalidate so onDraw repaints them.
 */
package com.samsung.smartview.remotecontrol.touchpad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.remotecontrol.BaseRemoteControl;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.KeyOperation;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;
import com.samsung.smartviewshare.R;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.logging.Logger;

public class NavigationView extends View implements ValueAnimator.AnimatorUpdateListener {

    private static final String TAG = NavigationView.class.getName();
    private static final Logger mLogger = Logger.getLogger(TAG);

    /**
     * Compared with the per-callback scroll distance that onScroll receives, not with fling
     * velocity, so a single scroll step longer than 100 px in either axis starts a fling.
     */
    private static final float FLING_THRESHOLD = 100f;
    /**
     * Movement since the last sent key that a drag must exceed before navigate sends another
     * direction; for example, 160 px to the right sends rc_right, while 140 px sends nothing.
     */
    private static final float DRAG_THRESHOLD = 150f;
    /**
     * Read only when the finger lifts: for model years 4 and up, it suppresses the key release
     * after a drag that was not a long press.
     */
    private boolean mIs2016Tv;
    private BaseRemoteControl baseRemoteControl;
    private TVINFO tvinfo;

    /**
     * Every callback reads and writes the fields below, relying on onTouchEvent having stored
     * mCurrentX and mCurrentY before the detector runs.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            mLogger.fine("onDown");

            // Each new gesture starts from cleared flags, so state left by the previous gesture
            // cannot leak into this one.
            mIsDrag = false;
            mIsFling = false;
            mIsHoldBegin = false;
            mIsHoldEnd = false;
            mIsLongPress = false;

            // Touch mode is fixed once per gesture at the down event; with no EventSender set, the
            // view stays in key mode, so the touch paths below only run when mEventSender is
            // non-null.
            if (mEventSender != null) {
                mIsTouch = mEventSender.getTouchEnabled();
            } else {
                mIsTouch = false;
            }

            // The reference point becomes the down position, so the first scroll or drag measures
            // from where the finger landed.
            mPreviousX = mCurrentX;
            mPreviousY = mCurrentY;
            // Zero marks that no direction key has been sent yet in this gesture; navigate uses it
            // to skip a release.
            mID = 0;
            // A zero send time makes the first touch-mode scroll pass the 40 ms rate limit at
            // once.
            mDragEventSendTime = 0;

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // At most one mouse move is sent every 40 ms; mPreviousX and mPreviousY only advance
            // on a send, so motion during skipped events accumulates into the next one.
            if (mIsTouch && System.currentTimeMillis() - mDragEventSendTime > INTERVAL_BETWEEN_DRAG_SEND_EVENTS) {
                mLogger.fine("onScroll : Touch");
                mDragEventSendTime = System.currentTimeMillis();

                // The offset is scaled by 1.5 and truncated toward zero; a 7 px finger move
                // becomes a move of 10, and a 1 px move becomes 1.
                mEventSender.sendMouseMove(
                        (int) ((mCurrentX - mPreviousX) * MULTIPLICITY_FACTOR_FOR_TOUCH),
                        (int) ((mCurrentY - mPreviousY) * MULTIPLICITY_FACTOR_FOR_TOUCH));

                mPreviousX = mCurrentX;
                mPreviousY = mCurrentY;
            } else if (!mIsTouch && !mIsFling) {
                if (Math.abs(distanceX) > FLING_THRESHOLD || Math.abs(distanceY) > FLING_THRESHOLD) {
                    mLogger.fine("onScroll : Fling Begin");

                    mIsFling = true;

                    addAPointer(e2.getX(), e2.getY());

                    onAFlingAnimation();
                } else {
                    mLogger.fine("onScroll : Drag");

                    mIsFling = false;

                    // Sends a key only when the accumulated movement passes DRAG_THRESHOLD, and
                    // then schedules the hold repeat.
                    navigate(false);

                    // The tap-size marker and its fade are created only on the first drag callback
                    // of a gesture, not on every scroll.
                    if (!mIsDrag) {
                        mIsDrag = true;

                        addAPointer(e2.getX(), e2.getY());

                        onADragAnimation();
                    }

                    // The C ring stays null until a fling or hold has created one; after that it
                    // is moved with the finger, offset by half the hold size.
                    if (mCPointer != null) {
                        mCPointer.setX(e2.getX() - DIMEN_HOLD * HALF);
                        mCPointer.setY(e2.getY() - DIMEN_HOLD * HALF);
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Touch mode ignores flings entirely.
            if (!mIsTouch) {
                mLogger.fine("onFling");

                if (mIsFling) {
                    mLogger.fine("onFling : Fling End");

                    mIsFling = false;

                    // Passing true forces a key in the direction of the movement since the last
                    // send, whatever its length, and schedules no repeat.
                    navigate(true);

                    vibrate();

                    addBPointer(e2.getX(), e2.getY());

                    onBFlingAnimation();

                    addCFlingPointer(e2.getX(), e2.getY());

                    onCFlingAnimation();
                }

                // Setting mIsHoldEnd lets a running hold pulse loop finish on its next cycle, and
                // removing mSendEvent stops key repeats.
                mIsHoldEnd = true;

                mHandler.removeCallbacks(mSendEvent);

                // Returning true from onFling makes the detector report the up event as handled,
                // so the release branch in onTouchEvent is skipped; for model years below 7 the
                // release is therefore sent here.
                if (tvinfo.m_nModelYear < 7) {
                    baseRemoteControl.sendRemoteCommand(mID, KeyOperation.RELEASE.getName());
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            mLogger.fine("onLongPress");

            mIsLongPress = true;
            // The enter PRESS is paired with a RELEASE that onTouchEvent sends when the finger
            // lifts and mIsLongPress is set.
            baseRemoteControl.sendRemoteCommand(R.id.rc_enter, KeyOperation.PRESS.getName());
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            mLogger.fine("onTap");

            // In key mode a tap sends an enter CLICK and shows a fading marker; in touch mode it
            // becomes a left mouse click.
            if (!mIsTouch) {
                baseRemoteControl.sendRemoteCommand(R.id.rc_enter, KeyOperation.CLICK.getName());

                addAPointer(event.getX(), event.getY());

                onATapAnimation();
            } else {
                mEventSender.sendMouseClick(RemoteControl.ClickType.LeftClick);
            }

            return true;
        }

    };

    private GestureDetector mGestureDetector;

    /**
     * Scheduled by navigate 667 ms after a drag key. Its first run shows the hold ring, and every
     * run resends the current key and reposts itself. Only removeCallbacks in navigate, onFling or
     * the up handler stops it; for example, a held drag sends its key at 0, 667, 1334 ms and so
     * on.
     */
    private Runnable mSendEvent = new Runnable() {

        @Override
        public void run() {
            // mIsHoldBegin is set by navigate, so the ring is built only once per hold. Clearing
            // mIsHoldEnd here keeps the pulse loop repeating until the hold stops.
            if (mIsHoldBegin) {
                mLogger.fine("Hold Begin");

                addCHoldPointer(mCurrentX, mCurrentY);

                onCHoldBeginAnimation();

                mIsHoldBegin = false;
                mIsHoldEnd = false;
            }
            // Model years below 7 get repeated PRESS commands, later ones repeated CLICKs,
            // matching what navigate sent first.
            if (tvinfo.m_nModelYear<7){
                baseRemoteControl.sendRemoteCommand(mID, KeyOperation.PRESS.getName());
            }else{
                baseRemoteControl.sendRemoteCommand(mID, KeyOperation.CLICK.getName());
            }
            mHandler.postDelayed(mSendEvent, HOLD_THRESHOLD_DURATION);
        }

    };

    /**
     * Created in the constructor without an explicit Looper, so runnables run on the looper of the
     * constructing thread.
     */
    private Handler mHandler;

    /**
     * Tap-size filled marker shown at a tap, at the start of a drag and at the start of a fling.
     */
    private ShapeHolder mAPointer;

    /**
     * Tap-size filled marker shown where a fling or hold ends.
     */
    private ShapeHolder mBPointer;

    /**
     * Stroked ring shared by fling and hold; addCFlingPointer and addCHoldPointer each replace it
     * with a ring of their own size.
     */
    private ShapeHolder mCPointer;

    private static final int POINTER_COLOR = 0xff325e7b;

    private static final float ZERO = 0f;

    private static final float HALF = 0.5f;

    private static final float FULL = 1f;

    /**
     * Ring and marker sizes are resolved once, at class load, through ResourceUtils, with a
     * different argument for phones.
     */
    private static final float DIMEN_FLING = ResourceUtils
            .getDimension(CompatibilityUtils.isPhone() ? 52 : 75);

    private static final float DIMEN_HOLD = ResourceUtils
            .getDimension(CompatibilityUtils.isPhone() ? 92 : 135);

    private static final float DIMEN_TAP = ResourceUtils
            .getDimension(CompatibilityUtils.isPhone() ? 35 : 50);

    private static final float MULTIPLICITY_FACTOR_FOR_TOUCH = 1.5f;

    /**
     * Stroke width for the two C rings.
     */
    private static final float STROKE_WIDTH = CompatibilityUtils.isPhone() ? 4f : 3f;

    /**
     * All durations below are in milliseconds, as the Animator API expects.
     */
    private static final long A_TAP_DURATION = 317;

    private static final long A_DRAG_OFFSET_DURATION = 67;

    private static final long A_DRAG_DURATION = 167;

    private static final long A_FLING_OFFSET_DURATION = 67;

    private static final long A_FLING_DURATION = 167;

    /**
     * Time of the last mouse move sent in touch mode, used for the 40 ms rate limit.
     */
    private long mDragEventSendTime;

    private static final long INTERVAL_BETWEEN_DRAG_SEND_EVENTS = 40;

    private static final long B_FLING_DURATION = 200;

    private static final long B_HOLD_END_DURATION = 200;

    private static final long C_FLING_DURATION = 300;

    private static final float C_FLING_SCALE = 0.67f;

    private static final long C_HOLD_BEGIN_DURATION = 333;

    private static final float C_HOLD_BEGIN_SCALE = 0.38f;

    /**
     * Serves both as the delay before a held drag begins repeating and as the repeat period.
     */
    private static final long HOLD_THRESHOLD_DURATION = 667;

    private static final long C_HOLD_ALPHA_1_DURATION = 234;

    /**
     * Used only as the start delay of the second alpha step. Because AnimatorSet runs that step
     * after the first one ends, it begins 234 + 267 = 501 ms into each pulse.
     */
    private static final long C_HOLD_ALPHA_2_DURATION = 267;

    private static final long C_HOLD_SCALE_DURATION = 367;

    private static final float C_HOLD_SCALE = 0.95f;

    private static final long C_HOLD_END_DURATION = 300;

    private static final float C_HOLD_END_SCALE = 1.2f;

    /**
     * ObjectAnimator looks up setters named from these strings, such as setAlpha or setWidth, on
     * the ShapeHolder target.
     */
    private static final String PROPERTY_X = "x";

    private static final String PROPERTY_Y = "y";

    private static final String PROPERTY_ALPHA = "alpha";

    private static final String PROPERTY_WIDTH = "width";

    private static final String PROPERTY_HEIGHT = "height";

    private static final long VIBRATE_DURATION = 50;

    /**
     * Optional; while null, gestures are handled in key mode.
     */
    private EventSender mEventSender;

    /**
     * Latest touch position, written by onTouchEvent before the gesture detector sees the event.
     */
    private float mCurrentX;

    private float mCurrentY;

    /**
     * Position at the last sent key or mouse move; movement is measured from here.
     */
    private float mPreviousX;

    private float mPreviousY;

    /**
     * Resource id of the direction key last sent; 0 means none in this gesture.
     */
    private int mID;

    private boolean mIsTouch;

    private boolean mIsHoldBegin;

    private boolean mIsFling;

    private boolean mIsDrag;

    /**
     * Read by the hold pulse loop to decide whether to repeat or to play the end animation.
     */
    private boolean mIsHoldEnd;

    private boolean mIsLongPress;

    /**
     * The context comes from CompatibilityUtils rather than from a caller.
     */
    public NavigationView(BaseRemoteControl remoteControlService, TVINFO tvinfo, boolean is2016TV) {
        super(CompatibilityUtils.context);
        baseRemoteControl = remoteControlService;
        this.tvinfo = tvinfo;

        mGestureDetector = new GestureDetector(CompatibilityUtils.context, mGestureListener);
        mHandler = new Handler();
        mIs2016Tv=is2016TV;
    }

    public void setEventSender(EventSender eventSender) {
        mEventSender = eventSender;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // While voice is active on model year 7 and later, events are left unconsumed by returning
        // false.
        if (tvinfo.m_nModelYear >= 7 && baseRemoteControl.isVoiceWorking()) {
            mLogger.fine("Voice is working...");
        } else {
            // Stops scrolling parents from taking the gesture over once it starts here.
            getParent().requestDisallowInterceptTouchEvent(true);

            mCurrentX = event.getX();
            mCurrentY = event.getY();

            // The up or cancel branch runs only when the detector did not handle the event, for
            // example after a tap or a drag, but not after a fling.
            if (!mGestureDetector.onTouchEvent(event)) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mLogger.fine("onUp");
                    mIsHoldEnd = true;
                    mHandler.removeCallbacks(mSendEvent);
                    // A long press always releases enter. Otherwise the current key is released,
                    // except on model year 4 and up when mIs2016Tv is true.
                    if (tvinfo.m_nModelYear < 4) {
                        if (mIsLongPress) {
                            mIsLongPress = false;
                            baseRemoteControl.sendRemoteCommand(R.id.rc_enter, KeyOperation.RELEASE.getName());

                        } else {
                            baseRemoteControl.sendRemoteCommand(mID, KeyOperation.RELEASE.getName());
                        }
                    } else {
                        if (mIsLongPress) {
                            mIsLongPress = false;
                            baseRemoteControl.sendRemoteCommand(R.id.rc_enter, KeyOperation.RELEASE.getName());
                        } else {
                            if(!mIs2016Tv){
                                baseRemoteControl.sendRemoteCommand(mID, KeyOperation.RELEASE.getName());
                                }
                        }


                    }
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Chooses a direction by the larger axis of the movement since the last send, with ties going
     * to the vertical branch. For example, dx = 200 and dy = -50 gives rc_right; dx = -100 and dy
     * = -160 gives rc_up.
     */
    private void navigate(boolean isMax) {
        float distanceX = mCurrentX - mPreviousX;
        float distanceY = mCurrentY - mPreviousY;

        if (isMax || Math.abs(distanceX) > DRAG_THRESHOLD
                || Math.abs(distanceY) > DRAG_THRESHOLD) {
            // Resetting the reference means each further key needs another 150 px of movement.
            mPreviousX = mCurrentX;
            mPreviousY = mCurrentY;

            int ID = 0;

            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (distanceX > 0) {
                    ID = R.id.rc_right;
                } else {
                    ID = R.id.rc_left;
                }
            } else {
                if (distanceY > 0) {
                    ID = R.id.rc_down;
                } else {
                    ID = R.id.rc_up;
                }
            }

            // For model years below 7, a change of direction releases the previously pressed key
            // before the new one is pressed.
            if (mID != 0 && ID != mID && tvinfo.m_nModelYear < 7) {
                baseRemoteControl.sendRemoteCommand(mID, KeyOperation.RELEASE.getName());
            }

            mID = ID;
            if (tvinfo.m_nModelYear < 7) {
                baseRemoteControl.sendRemoteCommand(mID, KeyOperation.PRESS.getName());
            } else {
                baseRemoteControl.sendRemoteCommand(mID, KeyOperation.CLICK.getName());
            }

            // Ends any pulse loop from an earlier hold and cancels the pending repeat before a new
            // one may be scheduled.
            mIsHoldEnd = true;

            mHandler.removeCallbacks(mSendEvent);

            if (!isMax) {
                // A drag re-arms the hold: if the finger rests for 667 ms, mSendEvent shows the
                // ring and begins repeating.
                mIsHoldBegin = true;

                mHandler.postDelayed(mSendEvent, HOLD_THRESHOLD_DURATION);
            }
        }
    }

    /**
     * Each marker is drawn by translating the canvas to its top-left corner and back, with save
     * and restore around all three.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        if (mAPointer != null) {
            canvas.translate(mAPointer.getX(), mAPointer.getY());
            mAPointer.getShape().draw(canvas);
            canvas.translate(-mAPointer.getX(), -mAPointer.getY());
        }

        if (mBPointer != null) {
            canvas.translate(mBPointer.getX(), mBPointer.getY());
            mBPointer.getShape().draw(canvas);
            canvas.translate(-mBPointer.getX(), -mBPointer.getY());
        }

        if (mCPointer != null) {
            canvas.translate(mCPointer.getX(), mCPointer.getY());
            mCPointer.getShape().draw(canvas);
            canvas.translate(-mCPointer.getX(), -mCPointer.getY());
        }

        canvas.restore();
    }

    /**
     * Centers a DIMEN_TAP circle on the touch point by subtracting half its size. The old holder
     * is replaced, and any animator still running on it keeps targeting that old object.
     */
    private void addAPointer(float x, float y) {
        OvalShape aShape = new OvalShape();
        aShape.resize(DIMEN_TAP, DIMEN_TAP);

        ShapeDrawable aDrawable = new ShapeDrawable(aShape);
        aDrawable.getPaint().setColor(POINTER_COLOR);

        mAPointer = new ShapeHolder(aDrawable);
        mAPointer.setX(x - DIMEN_TAP * HALF);
        mAPointer.setY(y - DIMEN_TAP * HALF);
    }

    private void addBPointer(float x, float y) {
        OvalShape aShape = new OvalShape();
        aShape.resize(DIMEN_TAP, DIMEN_TAP);

        ShapeDrawable aDrawable = new ShapeDrawable(aShape);
        aDrawable.getPaint().setColor(POINTER_COLOR);

        mBPointer = new ShapeHolder(aDrawable);
        mBPointer.setX(x - DIMEN_TAP * HALF);
        mBPointer.setY(y - DIMEN_TAP * HALF);
    }

    /**
     * The stroked ring is sized DIMEN_FLING and centered on the end point of the fling.
     */
    private void addCFlingPointer(float x, float y) {
        OvalShape aShape = new OvalShape();
        aShape.resize(DIMEN_FLING, DIMEN_FLING);

        ShapeDrawable aDrawable = new ShapeDrawable(aShape);

        Paint aPaint = aDrawable.getPaint();
        aPaint.setStyle(Paint.Style.STROKE);
        aPaint.setStrokeWidth(STROKE_WIDTH);
        aPaint.setColor(POINTER_COLOR);

        mCPointer = new ShapeHolder(aDrawable);
        mCPointer.setX(x - DIMEN_FLING * HALF);
        mCPointer.setY(y - DIMEN_FLING * HALF);
    }

    /**
     * The stroked ring is sized DIMEN_HOLD and centered on the current finger position.
     */
    private void addCHoldPointer(float x, float y) {
        OvalShape aShape = new OvalShape();
        aShape.resize(DIMEN_HOLD, DIMEN_HOLD);

        ShapeDrawable aDrawable = new ShapeDrawable(aShape);

        Paint aPaint = aDrawable.getPaint();
        aPaint.setStyle(Paint.Style.STROKE);
        aPaint.setStrokeWidth(STROKE_WIDTH);
        aPaint.setColor(POINTER_COLOR);

        mCPointer = new ShapeHolder(aDrawable);
        mCPointer.setX(x - DIMEN_HOLD * HALF);
        mCPointer.setY(y - DIMEN_HOLD * HALF);
    }

    /**
     * Waits 67 ms, then fades the marker from opaque to invisible over 167 ms.
     */
    private void onADragAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mAPointer, PROPERTY_ALPHA, FULL, ZERO);
        animator.setStartDelay(A_DRAG_OFFSET_DURATION);
        animator.setDuration(A_DRAG_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    private void onAFlingAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mAPointer, PROPERTY_ALPHA, FULL, ZERO);
        animator.setStartDelay(A_FLING_OFFSET_DURATION);
        animator.setDuration(A_FLING_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Fades over 317 ms with no delay.
     */
    private void onATapAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mAPointer, PROPERTY_ALPHA, FULL, ZERO);
        animator.setDuration(A_TAP_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    private void onBFlingAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBPointer, PROPERTY_ALPHA, FULL, ZERO);
        animator.setDuration(B_FLING_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Starts at half opacity rather than full.
     */
    private void onBHoldEndAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mBPointer, PROPERTY_ALPHA, HALF, ZERO);
        animator.setDuration(B_HOLD_END_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Grows the ring from 67% to full size while fading it out. x and y begin shifted by half the
     * size lost, DIMEN_FLING × 0.5 × 0.33, so the center stays fixed; for a 100 px ring that shift
     * is 16.5 px.
     */
    private void onCFlingAnimation() {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, FULL, ZERO);

        PropertyValuesHolder width = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer
                .getWidth() * C_FLING_SCALE, mCPointer.getWidth());
        PropertyValuesHolder height = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer
                .getHeight() * C_FLING_SCALE, mCPointer.getHeight());

        PropertyValuesHolder x = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX()
                + DIMEN_FLING * HALF * (1 - C_FLING_SCALE), mCPointer.getX());
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY()
                + DIMEN_FLING * HALF * (1 - C_FLING_SCALE), mCPointer.getY());

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mCPointer, alpha, width,
                height,
                x, y);
        animator.setDuration(C_FLING_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Grows the hold ring from 38% to full size over 333 ms, shifting x and y to keep it centered.
     * The end listener then chains into the pulse loop; it is added after start, but before the
     * animation can end.
     */
    private void onCHoldBeginAnimation() {
        PropertyValuesHolder width = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer
                .getWidth() * C_HOLD_BEGIN_SCALE, mCPointer.getWidth());
        PropertyValuesHolder height = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer
                .getHeight() * C_HOLD_BEGIN_SCALE,
                mCPointer.getHeight());

        PropertyValuesHolder x = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX()
                + DIMEN_HOLD * HALF * (1 - C_HOLD_BEGIN_SCALE), mCPointer.getX());
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY()
                + DIMEN_HOLD * HALF * (1 - C_HOLD_BEGIN_SCALE), mCPointer.getY());

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mCPointer, width, height,
                x,
                y);
        animator.setDuration(C_HOLD_BEGIN_DURATION);
        animator.addUpdateListener(this);
        animator.start();

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                mLogger.fine("Hold Begin End");

                onCHoldAnimation();
            }

        });
    }

    /**
     * One pulse lasts 734 ms: alpha dips to half and returns, while the ring shrinks to 95% and
     * grows back around its center. The start and end values are read from mCPointer now, after
     * the begin animation left it at full size.
     */
    private void onCHoldAnimation() {
        // Alpha Animator
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(mCPointer, PROPERTY_ALPHA, FULL,
                HALF);
        alphaAnimator1.setDuration(C_HOLD_ALPHA_1_DURATION);
        alphaAnimator1.addUpdateListener(this);

        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(mCPointer, PROPERTY_ALPHA, HALF,
                FULL);
        alphaAnimator2.setStartDelay(C_HOLD_ALPHA_2_DURATION);
        alphaAnimator2.setDuration(C_HOLD_ALPHA_1_DURATION);
        alphaAnimator2.addUpdateListener(this);

        AnimatorSet alphaAnimator = new AnimatorSet();
        alphaAnimator.play(alphaAnimator1).before(alphaAnimator2);

        // Scale Animator
        PropertyValuesHolder width1 = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer
                .getWidth(), mCPointer.getWidth() * C_HOLD_SCALE);
        PropertyValuesHolder height1 = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer
                .getHeight(), mCPointer.getHeight() * C_HOLD_SCALE);
        PropertyValuesHolder x1 = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX(),
                mCPointer.getX()
                        + DIMEN_HOLD * HALF * (1 - C_HOLD_SCALE));
        PropertyValuesHolder y1 = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY(),
                mCPointer.getY()
                        + DIMEN_HOLD * HALF * (1 - C_HOLD_SCALE));

        ObjectAnimator scaleAnimator1 = ObjectAnimator.ofPropertyValuesHolder(mCPointer, width1,
                height1,
                x1,
                y1);
        scaleAnimator1.setDuration(C_HOLD_SCALE_DURATION);
        scaleAnimator1.addUpdateListener(this);

        PropertyValuesHolder width2 = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer
                .getWidth() * C_HOLD_SCALE, mCPointer.getWidth());
        PropertyValuesHolder height2 = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT, mCPointer
                .getHeight() * C_HOLD_SCALE,
                mCPointer.getHeight());

        PropertyValuesHolder x2 = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX()
                + DIMEN_HOLD * HALF * (1 - C_HOLD_SCALE), mCPointer.getX());
        PropertyValuesHolder y2 = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY()
                + DIMEN_HOLD * HALF * (1 - C_HOLD_SCALE), mCPointer.getY());

        ObjectAnimator scaleAnimator2 = ObjectAnimator.ofPropertyValuesHolder(mCPointer, width2,
                height2,
                x2,
                y2);
        scaleAnimator2.setDuration(C_HOLD_SCALE_DURATION);
        scaleAnimator2.addUpdateListener(this);

        AnimatorSet scaleAnimator = new AnimatorSet();
        scaleAnimator.play(scaleAnimator1).before(scaleAnimator2);

        // Start
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(alphaAnimator, scaleAnimator);
        animator.start();

        // While the hold continues, the same set restarts with its fixed values. Once mIsHoldEnd
        // is set, a B marker appears at the finger and the ring expands and fades.
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mIsHoldEnd) {
                    mLogger.fine("Hold Repeat");

                    animation.start();
                } else {
                    mLogger.fine("Hold End");

                    addBPointer(mCurrentX, mCurrentY);

                    onBHoldEndAnimation();

                    onCHoldEndAnimation();
                }
            }

        });
    }

    /**
     * Expands the ring to 120% while fading it. x and y move back by DIMEN_HOLD × 0.5 × 0.2 to
     * keep it centered, which is 10 px for a 100 px ring.
     */
    private void onCHoldEndAnimation() {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(PROPERTY_ALPHA, FULL, ZERO);

        PropertyValuesHolder width = PropertyValuesHolder.ofFloat(PROPERTY_WIDTH, mCPointer
                .getWidth(), mCPointer.getWidth()
                * C_HOLD_END_SCALE);
        PropertyValuesHolder height = PropertyValuesHolder.ofFloat(PROPERTY_HEIGHT,
                mCPointer.getHeight(), mCPointer.getHeight()
                        * C_HOLD_END_SCALE);

        PropertyValuesHolder x = PropertyValuesHolder.ofFloat(PROPERTY_X, mCPointer.getX(),
                mCPointer.getX()
                        - DIMEN_HOLD * HALF * (C_HOLD_END_SCALE - 1));
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat(PROPERTY_Y, mCPointer.getY(),
                mCPointer.getY()
                        - DIMEN_HOLD * HALF * (C_HOLD_END_SCALE - 1));

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mCPointer, alpha, width,
                height,
                x, y);
        animator.setDuration(C_HOLD_END_DURATION);
        animator.addUpdateListener(this);
        animator.start();
    }

    /**
     * Every animator above registers this view, so each frame calls invalidate and onDraw repaints
     * the markers.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    /**
     * Vibrates for 50 ms through the system vibrator service, and is called only when a fling
     * ends.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

}
