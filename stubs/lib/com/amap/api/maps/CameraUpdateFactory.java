// Stand-in for the AMap map library, which can't run here: written from how the app calls it.
package com.amap.api.maps;

public class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** One zoom level out: the map shows twice the distance across. */
    public static CameraUpdate zoomOut() {
        return new CameraUpdate(-1);
    }
}
