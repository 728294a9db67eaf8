package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

/**
 * The image of a TV-app tile or a media tab. A tile that casts a shadow raises it while selected, so
 * the selected tile stands out of the row.
 */
public class EdenTileImageView extends ImageView {

    /**
     * Elevation, in pixels, of a selected tile that casts a shadow.
     */
    private static final float SELECTED_ELEVATION = 8;

    private final boolean shadowEnabled;

    private boolean selectShadow;

    /**
     * @param selected      whether the tile starts selected
     * @param shadowEnabled whether the tile casts a shadow while selected
     */
    public EdenTileImageView(Context context, boolean selected, boolean shadowEnabled) {
        super(context);
        this.shadowEnabled = shadowEnabled;
        setSelectShadow(selected);
    }

    /**
     * Shows or hides the selected tile's shadow.
     */
    public void setSelectShadow(boolean selected) {
        selectShadow = selected;
        // Elevation exists only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(shadowEnabled && selectShadow ? SELECTED_ELEVATION : 0);
        }
    }
}
