/*
 * Exposes a layer's four edges and its size as integers.
 */
package com.torsavik.homeparnter.enjoycrop.core;

public interface ILayer {
    int left();

    int top();

    int right();

    int bottom();

    int width();

    int height();

}
