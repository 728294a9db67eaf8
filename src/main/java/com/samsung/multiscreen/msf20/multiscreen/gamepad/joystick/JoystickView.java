package com.samsung.multiscreen.msf20.multiscreen.gamepad.joystick;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on-screen thumb stick: a round pad with a knob that follows the finger. While touched it
 * reports the knob's offset from the pad's centre, x to the right and y downwards, each at most
 * the pad's radius; on release the knob springs back and the listener hears OnReleased.
 */
public class JoystickView extends View {

    private final Paint padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private JoystickMovedListener listener;

    /**
     * The knob's offset from the centre, in pixels.
     */
    private int knobX;
    private int knobY;

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        padPaint.setColor(Color.DKGRAY);
        knobPaint.setColor(Color.LTGRAY);
    }

    public void setOnJostickMovedListener(JoystickMovedListener listener) {
        this.listener = listener;
    }

    /**
     * The distance the knob may move from the centre: the pad's radius less the knob's.
     */
    private int getMovementRadius() {
        return Math.min(getWidth(), getHeight()) / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int radius = Math.min(centerX, centerY);
        canvas.drawCircle(centerX, centerY, radius, padPaint);
        canvas.drawCircle(centerX + knobX, centerY + knobY, radius - getMovementRadius(), knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int radius = getMovementRadius();
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                double distance = Math.hypot(dx, dy);
                // A finger beyond the pad keeps the knob on its rim, in the finger's direction.
                double scale = distance > radius ? radius / distance : 1;
                knobX = (int) Math.round(dx * scale);
                knobY = (int) Math.round(dy * scale);
                invalidate();
                if (listener != null) {
                    listener.OnMoved(knobX, knobY, radius);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = 0;
                knobY = 0;
                invalidate();
                if (listener != null) {
                    listener.OnReleased();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
