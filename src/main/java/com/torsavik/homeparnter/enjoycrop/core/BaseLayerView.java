/*
 * Holds the crop mask and shape for the layer drawn above the image, and serves this view's own
 * bounds through ILayer, so a shape or mask can size and place itself against it. Each setter
 * requests a redraw, so a subclass always draws the latest mask and shape.
 */
package com.torsavik.homeparnter.enjoycrop.core;

import android.content.Context;
import android.view.View;

/**
 * The layer above the image: it holds the mask and the shape, and hands its own bounds to them.
 */
public abstract class BaseLayerView extends View implements ILayer {

    private IMask mask;
    private IShape shape;

    public BaseLayerView(Context context) {
        super(context);
    }

    public IMask getMask() {
        return mask;
    }

    public void setMask(IMask mask) {
        this.mask = mask;
        invalidate();
    }

    public IShape getShape() {
        return shape;
    }

    public void setShape(IShape shape) {
        this.shape = shape;
        invalidate();
    }

    @Override
    public int left() {
        return getLeft();
    }

    @Override
    public int top() {
        return getTop();
    }

    @Override
    public int right() {
        return getRight();
    }

    @Override
    public int bottom() {
        return getBottom();
    }

    /**
     * Shapes such as ClipPathSquare centre themselves on this width and height.
     */
    @Override
    public int width() {
        return getWidth();
    }

    @Override
    public int height() {
        return getHeight();
    }
}
