// Stand-in for the Sketch image library, which is not served: written from how the app calls it.
// An ImageView that downloads an image URL on a background thread (URLConnection), cuts it to the
// options' size and shape there, and shows it on the main thread. The options' loading image
// shows meanwhile and their error image if the download or decoding fails.
package me.panpf.sketch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import me.panpf.sketch.request.DisplayOptions;

public class SketchImageView extends ImageView {

    private static final int TIMEOUT_MS = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DisplayOptions options = new DisplayOptions();
    // The latest URL asked for; an older download that finishes later is dropped.
    private String currentUri;

    public SketchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOptions(DisplayOptions options) {
        this.options = options != null ? options : new DisplayOptions();
    }

    public void displayImage(final String uri) {
        currentUri = uri;
        final DisplayOptions displayOptions = options;
        if (displayOptions.getLoadingImage() != 0) {
            setImageResource(displayOptions.getLoadingImage());
        } else {
            setImageDrawable(null);
        }
        final int[] size = displayOptions.getShapeSize() != null ? viewSize() : null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = download(uri);
                    if (bitmap != null && size != null) {
                        bitmap = centerCrop(bitmap, size[0], size[1]);
                    }
                    if (bitmap != null && displayOptions.getShaper() != null) {
                        bitmap = displayOptions.getShaper().shape(bitmap);
                    }
                } catch (IOException | RuntimeException e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri == null || !uri.equals(currentUri)) {
                            return;
                        }
                        if (result != null) {
                            setImageBitmap(result);
                        } else if (displayOptions.getErrorImage() != 0) {
                            setImageResource(displayOptions.getErrorImage());
                        }
                    }
                });
            }
        }, "SketchImageView");
        thread.setDaemon(true);
        thread.start();
    }

    private static Bitmap download(String uri) throws IOException {
        if (uri == null || uri.isEmpty()) {
            return null;
        }
        URLConnection connection = new URL(uri).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (connection instanceof HttpURLConnection
                    && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    /** The view's fixed width and height from its layout, else its current size; null if unknown. */
    private int[] viewSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        int width = params != null && params.width > 0 ? params.width : getWidth();
        int height = params != null && params.height > 0 ? params.height : getHeight();
        return width > 0 && height > 0 ? new int[]{width, height} : null;
    }

    /** Scales the image to cover width x height and cuts away what lies outside, centred. */
    private static Bitmap centerCrop(Bitmap source, int width, int height) {
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        int scaledWidth = Math.max(width, Math.round(source.getWidth() * scale));
        int scaledHeight = Math.max(height, Math.round(source.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);
        return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
    }
}
