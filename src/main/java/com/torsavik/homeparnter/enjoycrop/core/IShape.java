/*
 * Declares a shape's width and height as integer values.
 */
package com.torsavik.homeparnter.enjoycrop.core;

public interface IShape {
    int width();

    int height();


}
