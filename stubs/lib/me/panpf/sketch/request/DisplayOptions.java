// Stand-in for the Sketch image library, which is not served: written from how the app calls it.
package me.panpf.sketch.request;

import android.support.annotation.DrawableRes;

import me.panpf.sketch.shaper.CircleImageShaper;

/** How a SketchImageView shows an image: placeholder while loading, image on error, size, shape. */
public class DisplayOptions {

    private int loadingImage;
    private int errorImage;
    private ShapeSize shapeSize;
    private CircleImageShaper shaper;

    public DisplayOptions setLoadingImage(@DrawableRes int resId) {
        loadingImage = resId;
        return this;
    }

    public DisplayOptions setErrorImage(@DrawableRes int resId) {
        errorImage = resId;
        return this;
    }

    public DisplayOptions setShapeSize(ShapeSize shapeSize) {
        this.shapeSize = shapeSize;
        return this;
    }

    public DisplayOptions setShaper(CircleImageShaper shaper) {
        this.shaper = shaper;
        return this;
    }

    public int getLoadingImage() {
        return loadingImage;
    }

    public int getErrorImage() {
        return errorImage;
    }

    public ShapeSize getShapeSize() {
        return shapeSize;
    }

    public CircleImageShaper getShaper() {
        return shaper;
    }
}
