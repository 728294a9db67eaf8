package com.samsung.smartview.remotecontrol.touchpad;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * One pointer drawn by NavigationView: its shape and where it stands. Its properties (x, y,
 * width, height, alpha) are the ones the view's ObjectAnimators change; width and height resize
 * the shape, alpha (0 to 1) fades its paint.
 */
public class ShapeHolder {

    private final ShapeDrawable shape;
    private float x;
    private float y;

    public ShapeHolder(ShapeDrawable shape) {
        this.shape = shape;
    }

    public ShapeDrawable getShape() {
        return shape;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return shape.getShape().getWidth();
    }

    public void setWidth(float width) {
        Shape s = shape.getShape();
        s.resize(width, s.getHeight());
    }

    public float getHeight() {
        return shape.getShape().getHeight();
    }

    public void setHeight(float height) {
        Shape s = shape.getShape();
        s.resize(s.getWidth(), height);
    }

    public void setAlpha(float alpha) {
        shape.setAlpha((int) (alpha * 255 + 0.5f));
    }
}
