/*
 * Extends the shape contract with drawing a given layer through a CanvasWrapper, redeclaring width
 * and height.
 */
package com.torsavik.homeparnter.enjoycrop.core.porterduff;

import com.torsavik.homeparnter.enjoycrop.core.ILayer;
import com.torsavik.homeparnter.enjoycrop.core.IShape;

public interface IPorterDuffShape extends IShape {

	void draw(ILayer layer, CanvasWrapper canvas);

	@Override
	int height();

	@Override
	int width();
}
