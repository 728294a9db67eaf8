/*
 * Button subclass that only forwards its three constructors to Button. The edit-mode checks in two
 * of them run no code, so it sets no typeface or other property of its own.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RegularFontButton extends Button {

    public RegularFontButton(Context context) {
        super(context);
    }

    public RegularFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
        }
    }

    public RegularFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
        }
    }
}
