package com.samsung.multiscreen.msf20.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * The image of a TV-app tile or a media tab. A tile that casts a shadow shows one under its image while
 * selected, so the selected tile stands out of the row. The shadow is drawn in the tile's own bounds, so a
 * label laid over the tile stays on top.
 */
public class EdenTileImageView extends ImageView {

    /**
     * Offset, in pixels, of a selected tile's shadow to the right and down.
     */
    private static final int SHADOW_OFFSET = 8;

    private final Paint shadowPaint = new Paint();

    private final RectF shadowRect = new RectF();

    private final boolean shadowEnabled;

    private boolean selectShadow;

    /**
     * @param selected      whether the tile starts selected
     * @param shadowEnabled whether the tile casts a shadow while selected
     */
    public EdenTileImageView(Context context, boolean selected, boolean shadowEnabled) {
        super(context);
        this.shadowEnabled = shadowEnabled;
        shadowPaint.setColor(0x66000000);
        setSelectShadow(selected);
    }

    /**
     * Shows or hides the selected tile's shadow. The image leaves room for it on the right and at the foot.
     */
    public void setSelectShadow(boolean selected) {
        selectShadow = selected;
        int offset = shadowEnabled && selectShadow ? SHADOW_OFFSET : 0;
        setPadding(0, 0, offset, offset);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shadowEnabled && selectShadow && getDrawable() != null) {
            shadowRect.set(getDrawable().getBounds());
            getImageMatrix().mapRect(shadowRect);
            shadowRect.offset(SHADOW_OFFSET, SHADOW_OFFSET);
            canvas.drawRect(shadowRect, shadowPaint);
        }
        super.onDraw(canvas);
    }
}
