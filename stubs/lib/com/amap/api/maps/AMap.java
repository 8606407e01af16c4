// Stand-in for the AMap map library, which can't run here: written from how the app calls it.
// Its renderer draws through native libraries built for devices, so this map keeps the markers the
// app gives it and draws plainly: a background, one icon or dot per visible marker, spread over the
// view by longitude and latitude around their middle, and a logo text. No tiles.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** How much of the view the markers' spread fills: each zoom level out halves it. */
    private float spread = 0.75f;

    private OnMapLoadedListener onMapLoadedListener;
    private boolean loaded;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Adds the markers; the plain drawing always shows all of them, so moveToCenter changes nothing. */
    public void addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        markers.addAll(options);
        view.invalidate();
    }

    /** Called once, on the main thread, after the map view is first laid out. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
        if (loaded) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (onMapLoadedListener != null) {
                        onMapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    /** Zooms at once (there is no renderer to animate), then calls back onFinish. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        spread *= (float) Math.pow(2, update.zoomBy);
        view.invalidate();
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** The markers added so far, in order. */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    void onLaidOut() {
        if (!loaded) {
            loaded = true;
            if (onMapLoadedListener != null) {
                onMapLoadedListener.onMapLoaded();
            }
        }
    }

    void destroy() {
        markers.clear();
        onMapLoadedListener = null;
    }

    void draw(Canvas canvas, int width, int height, float density) {
        canvas.drawColor(Color.rgb(0xE6, 0xEC, 0xE3));
        double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE, minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        for (MarkerOptions marker : markers) {
            if (marker.getPosition() != null) {
                minLng = Math.min(minLng, marker.getPosition().longitude);
                maxLng = Math.max(maxLng, marker.getPosition().longitude);
                minLat = Math.min(minLat, marker.getPosition().latitude);
                maxLat = Math.max(maxLat, marker.getPosition().latitude);
            }
        }
        // one scale for both axes, so that the markers keep their shape
        double span = Math.max(maxLng - minLng, maxLat - minLat);
        double scale = span > 0 ? Math.min(width, height) * spread / span : 0;
        for (MarkerOptions marker : markers) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            float x = (float) (width / 2.0 + (marker.getPosition().longitude - (minLng + maxLng) / 2) * scale);
            float y = (float) (height / 2.0 - (marker.getPosition().latitude - (minLat + maxLat) / 2) * scale);
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            if (icon != null) {
                // The icon's bottom middle marks the spot.
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
                canvas.drawCircle(x, y, 6 * density, paint);
            }
        }
        paint.setColor(Color.GRAY);
        paint.setTextSize(12 * density);
        canvas.drawText("地图", 8 * density, height - 8 * density - uiSettings.getLogoBottomMargin(), paint);
    }
}
