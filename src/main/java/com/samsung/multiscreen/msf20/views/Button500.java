/*
 * Button that applies the typeface from ResourceUtils.get500TypeFace in each of its three
 * constructors, so the font holds whether it is created in code or inflated from XML. The call is
 * skipped when isInEditMode is true.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class Button500 extends Button {

    public Button500(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.get500TypeFace());
        }
    }

    public Button500(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.get500TypeFace());
        }
    }

    public Button500(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.get500TypeFace());
        }
    }
}
