/*
 * A TextView that applies the shared Roboto Medium asset typeface, but only in the two
 * AttributeSet constructors used for XML inflation. Built with the Context-only constructor, it
 * keeps the default typeface.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView with support of custom fonts
 */
public class TextViewRobotoMedium extends TextView {

    public TextViewRobotoMedium(Context context) {
        super(context);
    }

    public TextViewRobotoMedium(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Skipped in edit mode, so previews never call ResourceUtils.
        if (!isInEditMode())  {
           setTypeface(ResourceUtils.getRobotoMediumTypeFace());
        }
    }

    public TextViewRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())  {
            setTypeface(ResourceUtils.getRobotoMediumTypeFace());
        }
    }
}
