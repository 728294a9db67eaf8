/*
 * EditText that lets a listener intercept the Back key before the input method sees it, and that
 * keeps its parent from intercepting its touch events. onKeyPreIme hands a Back key release to the
 * registered OnBackPressedListener. Only when the listener returns false does the normal pre-IME
 * handling run for that event.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.logging.Logger;

public class RCEditText extends EditText {
    public interface OnBackPressedListener {
        boolean onBackPressed();
    }

    private static final String CLASS_NAME = RCEditText.class.getSimpleName();
    private static final Logger logger = Logger
            .getLogger(RCEditText.class.getName());
    private OnBackPressedListener onBackPressedListener;

    public RCEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RCEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RCEditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // java.util.logging logs entering at FINER, so this shows only when that logger is set to
        // FINER or finer.
        logger.entering(CLASS_NAME, "onKeyPreIme", new Object[]{keyCode, event});
        // Only the release triggers the listener, so one press calls it once; the down event
        // always takes the default path.
        if (onBackPressedListener != null && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            return onBackPressedListener.onBackPressed() || super.onKeyPreIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnBackPressedListener(
            OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asked on every touch event, so an enclosing parent cannot take over a gesture that
        // started on this field; this assumes the view is attached to a parent.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
        }
    }
}
