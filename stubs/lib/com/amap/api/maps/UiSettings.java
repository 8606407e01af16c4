// Stand-in for the AMap map library, which can't run here: written from how the app calls it.
package com.amap.api.maps;

/** The map's controls; here only where its logo sits. */
public class UiSettings {

    private int logoBottomMargin;

    UiSettings() {
    }

    /** Pixels between the logo and the bottom edge of the map; a negative value moves it out. */
    public void setLogoBottomMargin(int pixels) {
        logoBottomMargin = pixels;
    }

    public int getLogoBottomMargin() {
        return logoBottomMargin;
    }
}
