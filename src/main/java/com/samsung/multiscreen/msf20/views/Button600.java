/*
 * Button that applies the typeface from ResourceUtils.get600TypeFace in each of its three
 * constructors, so the font holds whether it is created in code or inflated from XML. The call is
 * skipped when isInEditMode is true.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class Button600 extends Button {

    public Button600(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.get600TypeFace());
        }
    }

    public Button600(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.get600TypeFace());
        }
    }

    public Button600(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.get600TypeFace());
        }
    }
}
