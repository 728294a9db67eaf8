/*
 * A TextView that applies the shared 400-weight asset typeface in each of its constructors. When
 * isInEditMode() is true nothing is set, so previews never call ResourceUtils.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView with support of custom fonts
 */
public class TextView400 extends TextView {

    public TextView400(Context context) {
        super(context);
       // The first instance loads the font; later instances reuse the cached Typeface.
       if (!isInEditMode())  {
           setTypeface(ResourceUtils.get400TypeFace());          
       }
    }

    public TextView400(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())  {
            setTypeface(ResourceUtils.get400TypeFace());  
        }
    }

    public TextView400(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())  {
            setTypeface(ResourceUtils.get400TypeFace());  
        }
    }
}
