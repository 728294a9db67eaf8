/*
 * Relative layout whose touch interception is switched from outside. While setInterceptTouch(true)
 * is in effect, onInterceptTouchEvent claims the touch stream, so this layout's own onTouchEvent
 * handles it and its children stop receiving it. With the default of false, touches pass to the
 * children as usual.
 */
package com.samsung.multiscreen.msf20.frameTv.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class FrameTVSinglePhotoInfoLayout extends RelativeLayout
{
    /**
     * Starts false, so children get touches until a caller turns interception on.
     */
    private boolean mInterceptTouch = false;

    public FrameTVSinglePhotoInfoLayout(Context context)
    {
        super(context);
    }

    public FrameTVSinglePhotoInfoLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FrameTVSinglePhotoInfoLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FrameTVSinglePhotoInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
    	return mInterceptTouch;
    }
    
    public void setInterceptTouch(boolean interceptTouch)
    {
    	mInterceptTouch = interceptTouch;
    }
}
