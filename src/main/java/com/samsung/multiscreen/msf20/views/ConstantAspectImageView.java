package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps a fixed ratio of height to width: it takes the width its parent gives and
 * sets its height from the aspect. Until an aspect is set it measures as a plain ImageView.
 */
public class ConstantAspectImageView extends ImageView {

    /**
     * Height over width, e.g. 0.5625 for a 16:9 picture; 0 when not set.
     */
    private float aspect;

    public ConstantAspectImageView(Context context) {
        super(context);
    }

    public ConstantAspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstantAspectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the height to width ratio and lays the view out again.
     */
    public void setAspect(float aspect) {
        if (this.aspect != aspect) {
            this.aspect = aspect;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspect > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, Math.round(width * aspect));
        }
    }
}
