// Stand-in for the Sketch image library, which is not served: written from how the app calls it.
package me.panpf.sketch.request;

/** The size a shown image is cut to; byViewFixedSize() means the view's own width and height. */
public class ShapeSize {

    private ShapeSize() {
    }

    public static ShapeSize byViewFixedSize() {
        return new ShapeSize();
    }
}
