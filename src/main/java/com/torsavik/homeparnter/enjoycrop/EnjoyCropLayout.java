package com.torsavik.homeparnter.enjoycrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torsavik.homeparnter.enjoycrop.core.BaseLayerView;
import com.torsavik.homeparnter.enjoycrop.core.IShape;

/**
 * The image under a layer that marks the crop shape in the middle. The image is scaled to cover
 * the shape and is dragged with one finger; crop() cuts out the part under the shape.
 */
public class EnjoyCropLayout extends FrameLayout {

    private final ImageView imageView;
    private BaseLayerView layerView;
    private Bitmap image;
    /**
     * When true, a drag stops where the image would stop covering the shape.
     */
    private boolean restrict;
    /**
     * Where the image's centre lies from the layout's centre, in view pixels.
     */
    private float offsetX, offsetY;
    private float lastX, lastY;

    public EnjoyCropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
        imageView.setImageBitmap(bitmap);
        offsetX = 0;
        offsetY = 0;
        place();
    }

    public void setLayerView(BaseLayerView layer) {
        if (layerView != null) {
            removeView(layerView);
        }
        layerView = layer;
        addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        place();
    }

    public void setRestrict(boolean restrict) {
        this.restrict = restrict;
        place();
    }

    /**
     * The scale at which the image just covers the shape.
     */
    private float scale() {
        IShape shape = layerView == null ? null : layerView.getShape();
        if (shape == null) {
            return 1;
        }
        return Math.max(shape.width() / (float) image.getWidth(), shape.height() / (float) image.getHeight());
    }

    /**
     * Keeps the offset within the image's overhang around the shape when restricted, and moves the
     * image there.
     */
    private void place() {
        if (image == null) {
            return;
        }
        float scale = scale();
        if (restrict && layerView != null && layerView.getShape() != null) {
            float overX = (image.getWidth() * scale - layerView.getShape().width()) / 2;
            float overY = (image.getHeight() * scale - layerView.getShape().height()) / 2;
            offsetX = Math.max(-overX, Math.min(overX, offsetX));
            offsetY = Math.max(-overY, Math.min(overY, offsetY));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f + offsetX - image.getWidth() * scale / 2,
                getHeight() / 2f + offsetY - image.getHeight() * scale / 2);
        imageView.setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            offsetX += event.getX() - lastX;
            offsetY += event.getY() - lastY;
            place();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * The part of the image under the shape, in the image's own pixels; null without an image.
     * The layer with its shape must be set.
     */
    public Bitmap crop() {
        if (image == null) {
            return null;
        }
        float scale = scale();
        IShape shape = layerView.getShape();
        int width = Math.min(Math.round(shape.width() / scale), image.getWidth());
        int height = Math.min(Math.round(shape.height() / scale), image.getHeight());
        int left = Math.round(image.getWidth() / 2f - offsetX / scale - width / 2f);
        int top = Math.round(image.getHeight() / 2f - offsetY / scale - height / 2f);
        left = Math.max(0, Math.min(image.getWidth() - width, left));
        top = Math.max(0, Math.min(image.getHeight() - height, top));
        return Bitmap.createBitmap(image, left, top, width, height);
    }
}
