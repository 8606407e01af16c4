/*
 * Extends the shape size contract with factories for a Paint and for a Path built from a given
 * layer.
 */
package com.torsavik.homeparnter.enjoycrop.core.clippath;

import android.graphics.Paint;
import android.graphics.Path;

import com.torsavik.homeparnter.enjoycrop.core.ILayer;
import com.torsavik.homeparnter.enjoycrop.core.IShape;

public interface IClipPathShape extends IShape {

    Paint createShapePaint();

    Path createShapePath(ILayer layer);
}
