package com.torsavik.homeparnter.enjoycrop.core.mask;

import android.graphics.Canvas;

import com.torsavik.homeparnter.enjoycrop.core.ILayer;
import com.torsavik.homeparnter.enjoycrop.core.IMask;

/**
 * Fills what it is given to draw on with one colour.
 */
public class ColorMask implements IMask {

    private final int color;

    private ColorMask(int color) {
        this.color = color;
    }

    /**
     * Black at 60% opacity: the image stays visible, dimmed, outside the shape.
     */
    public static ColorMask getTranslucentMask() {
        return new ColorMask(0x99000000);
    }

    @Override
    public void draw(ILayer layer, Canvas canvas) {
        canvas.drawColor(color);
    }
}
