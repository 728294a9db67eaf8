/*
 * A TextView that applies the shared 500-weight asset typeface in each of its constructors. When
 * isInEditMode() is true the font step is skipped, so previews never call ResourceUtils.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView with support of custom fonts
 */
public class TextView500 extends TextView {

    public TextView500(Context context) {
        super(context);
       // Requires ResourceUtils.context to be set before construction.
       if (!isInEditMode())  {
           setTypeface(ResourceUtils.get500TypeFace());          
       }
    }

    public TextView500(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())  {
            setTypeface(ResourceUtils.get500TypeFace());  
        }
    }

    public TextView500(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())  {
            setTypeface(ResourceUtils.get500TypeFace());  
        }
    }
}
