/*
 * Draws the layer's mask over everything outside the shape's path, then strokes the path itself.
 * Only shapes that supply a clip path are drawn; any other shape, or none, leaves the layer blank.
 */
package com.torsavik.homeparnter.enjoycrop.core.clippath;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;

import com.torsavik.homeparnter.enjoycrop.core.BaseLayerView;

/**
 * Draws the mask everywhere but inside the shape's path, then the path's outline.
 */
public class ClipPathLayerView extends BaseLayerView {

    public ClipPathLayerView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!(getShape() instanceof IClipPathShape)) {
            return;
        }
        IClipPathShape shape = (IClipPathShape) getShape();
        // The path is rebuilt on every draw from the view's current size.
        Path path = shape.createShapePath(this);
        if (getMask() != null) {
            // Saving first lets the restore drop the clip, so the outline drawn below is not cut
            // away.
            canvas.save();
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            getMask().draw(this, canvas);
            canvas.restore();
        }
        canvas.drawPath(path, shape.createShapePaint());
    }
}
