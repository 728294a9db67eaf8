package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for cropping: the image is first fitted by the view's scale type (fit centre, centre
 * crop or fit XY), then the user zooms it with two fingers (1x to 4x of the fitted size) and pans
 * it with one. The image never leaves an edge uncovered that it covered when fitted. The crop code
 * reads the resulting image matrix through {@link #getM()}.
 * <p>
 * The zoom is kept as a factor over the fitted size plus the image point at the view's centre (as
 * fractions of the image), so it can be copied between views of other sizes ({@link #setZoom}) and
 * survives a new bitmap or a new view size.
 */
public class FrameZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    /** The scale type the image is fitted by; the view itself always draws by matrix. */
    private ScaleType mFitType;
    private Matrix mMatrix;
    private float mZoom = 1f;
    private float mCenterX = .5f;
    private float mCenterY = .5f;
    private float mTransX;
    private float mTransY;
    private boolean mTouched;
    private ScaleGestureDetector mScaleDetector;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public FrameZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public FrameZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FrameZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        updateMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // ImageView's constructor calls this before the fields are set up.
        if (scaleType != ScaleType.MATRIX) {
            mFitType = scaleType;
        }
        super.setScaleType(ScaleType.MATRIX);
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    /** The matrix the image is drawn by: scale at [0]/[4], translation at [2]/[5]. */
    public Matrix getM() {
        return getImageMatrix();
    }

    /** True when the image is zoomed in beyond its fitted size. */
    public boolean isZoomed() {
        return mZoom > 1f;
    }

    /** True once the user has touched the image (or the view whose zoom was copied had been). */
    public boolean isTouched() {
        return mTouched;
    }

    /** Takes over another view's zoom and position, e.g. between the portrait and landscape crops. */
    public void setZoom(FrameZoomImageView other) {
        mZoom = other.mZoom;
        mCenterX = other.mCenterX;
        mCenterY = other.mCenterY;
        mTouched = other.mTouched;
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mTouched = true;
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                holdTouches(true);
                mLastX = event.getX();
                mLastY = event.getY();
                mDragging = true;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging && !mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    moveBy(event.getX() - mLastX, event.getY() - mLastY);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                holdTouches(false);
                break;
        }
        return true;
    }

    /** Keeps the parents (a pager, a scroll view) from taking over the gesture while it lasts. */
    private void holdTouches(boolean hold) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(hold);
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        Drawable d = getDrawable();
        float[] fit = fitScales();
        if (d == null || fit == null) {
            return;
        }
        float oldScaleX = fit[0] * mZoom;
        float oldScaleY = fit[1] * mZoom;
        mZoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
        // The image point under the gesture's focus stays there.
        float imageX = (focusX - mTransX) / oldScaleX;
        float imageY = (focusY - mTransY) / oldScaleY;
        float transX = focusX - imageX * fit[0] * mZoom;
        float transY = focusY - imageY * fit[1] * mZoom;
        setCenterFrom(transX, transY, fit);
        updateMatrix();
    }

    private void moveBy(float dx, float dy) {
        float[] fit = fitScales();
        if (fit == null) {
            return;
        }
        setCenterFrom(mTransX + dx, mTransY + dy, fit);
        updateMatrix();
    }

    private void setCenterFrom(float transX, float transY, float[] fit) {
        Drawable d = getDrawable();
        float contentWidth = d.getIntrinsicWidth() * fit[0] * mZoom;
        float contentHeight = d.getIntrinsicHeight() * fit[1] * mZoom;
        mCenterX = (viewWidth() / 2f - transX) / contentWidth;
        mCenterY = (viewHeight() / 2f - transY) / contentHeight;
    }

    /** The scales that fit the image to the view by the fit type, or null before there is both. */
    private float[] fitScales() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
                || viewWidth() <= 0 || viewHeight() <= 0) {
            return null;
        }
        float sx = viewWidth() / (float) d.getIntrinsicWidth();
        float sy = viewHeight() / (float) d.getIntrinsicHeight();
        if (mFitType == ScaleType.FIT_XY) {
            return new float[]{sx, sy};
        }
        float s = mFitType == ScaleType.CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        return new float[]{s, s};
    }

    private void updateMatrix() {
        if (mScaleDetector == null) {
            // Still inside ImageView's constructor.
            return;
        }
        if (mMatrix == null) {
            mMatrix = new Matrix();
        }
        float[] fit = fitScales();
        if (fit == null) {
            return;
        }
        Drawable d = getDrawable();
        float scaleX = fit[0] * mZoom;
        float scaleY = fit[1] * mZoom;
        float contentWidth = d.getIntrinsicWidth() * scaleX;
        float contentHeight = d.getIntrinsicHeight() * scaleY;
        mTransX = place(viewWidth() / 2f - mCenterX * contentWidth, contentWidth, viewWidth());
        mTransY = place(viewHeight() / 2f - mCenterY * contentHeight, contentHeight, viewHeight());
        mCenterX = (viewWidth() / 2f - mTransX) / contentWidth;
        mCenterY = (viewHeight() / 2f - mTransY) / contentHeight;
        mMatrix.setScale(scaleX, scaleY);
        mMatrix.postTranslate(mTransX, mTransY);
        setImageMatrix(mMatrix);
    }

    /** Centres content smaller than the view; keeps larger content over the whole view. */
    private static float place(float trans, float content, float view) {
        if (content <= view) {
            return (view - content) / 2f;
        }
        return Math.max(view - content, Math.min(0f, trans));
    }

    private int viewWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int viewHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }
}
