/*
 * A square crop shape with a fixed side in pixels, centred in whatever layer it is drawn on and
 * outlined by a thin white stroke.
 */
package com.torsavik.homeparnter.enjoycrop.core.clippath;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.torsavik.homeparnter.enjoycrop.core.ILayer;

/**
 * A square of the given side in pixels, centred in the layer, outlined in white.
 */
public class ClipPathSquare implements IClipPathShape {

    private final int side;

    public ClipPathSquare(int side) {
        this.side = side;
    }

    @Override
    public int width() {
        return side;
    }

    @Override
    public int height() {
        return side;
    }

    @Override
    public Paint createShapePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        return paint;
    }

    @Override
    public Path createShapePath(ILayer layer) {
        // Centring example: a 1080 by 1920 layer with side 600 gives left 240 and top 660. A side
        // wider than the layer makes left negative, so the square runs past the edges.
        float left = (layer.width() - side) / 2f;
        float top = (layer.height() - side) / 2f;
        Path path = new Path();
        path.addRect(left, top, left + side, top + side, Path.Direction.CW);
        return path;
    }
}
