// Stand-in for the AMap map library, which can't run here: written from how the app calls it.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/** A marker icon. */
public class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
