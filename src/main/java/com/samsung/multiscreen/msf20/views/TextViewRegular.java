/*
 * A TextView that sets no typeface in any constructor; the edit-mode blocks are empty, so text
 * uses whatever font the XML or theme supplies.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView that keeps the default typeface
 */
public class TextViewRegular extends TextView {

    public TextViewRegular(Context context) {
        super(context);
    }

    public TextViewRegular(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())  {
        }
    }

    public TextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())  {
        }
    }
}
