/*
 * A TextView that sets no typeface: every edit-mode block is empty, so it behaves as a plain
 * TextView.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that keeps the default typeface
 */
public class TextViewLight extends TextView {

    public TextViewLight(Context context) {
        super(context);
       // Nothing runs here in either mode, so the font comes from XML attributes or the theme.
       if (!isInEditMode())  {
       }
    }

    public TextViewLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())  {
        }
    }

    public TextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())  {
        }
    }
}
