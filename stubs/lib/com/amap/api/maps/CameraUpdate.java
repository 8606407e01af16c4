// Stand-in for the AMap map library, which can't run here: written from how the app calls it.
package com.amap.api.maps;

/** A change of the map's camera, made by CameraUpdateFactory. */
public class CameraUpdate {

    final float zoomBy;

    CameraUpdate(float zoomBy) {
        this.zoomBy = zoomBy;
    }
}
