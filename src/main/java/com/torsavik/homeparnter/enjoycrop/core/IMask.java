/*
 * Draws a mask for a given layer onto an Android Canvas.
 */
package com.torsavik.homeparnter.enjoycrop.core;

import android.graphics.Canvas;

public interface IMask {
    void draw(ILayer layer, Canvas canvas);

}
