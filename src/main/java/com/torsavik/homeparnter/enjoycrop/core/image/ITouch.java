/*
 * Declares handlers for dragging by an offset, flinging with velocities, and raw touch events.
 */
package com.torsavik.homeparnter.enjoycrop.core.image;

import android.view.MotionEvent;

public interface ITouch {
    void drag(float tx, float ty);

    void fling(float velX, float velY);

    boolean touch(MotionEvent event);
}
