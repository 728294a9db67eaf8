/*
 * A TextView that applies the shared 300-weight asset typeface in each of its constructors. When
 * isInEditMode() is true the font step is skipped, so design previews never call ResourceUtils.
 */
package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView with support of custom fonts
 */
public class TextView300 extends TextView {

    public TextView300(Context context) {
        super(context);
       // Needs ResourceUtils.context assigned before any instance is created.
       if (!isInEditMode())  {
           setTypeface(ResourceUtils.get300TypeFace());          
       }
    }

    public TextView300(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode())  {
            setTypeface(ResourceUtils.get300TypeFace());  
        }
    }

    public TextView300(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())  {
            setTypeface(ResourceUtils.get300TypeFace());  
        }
    }
}
