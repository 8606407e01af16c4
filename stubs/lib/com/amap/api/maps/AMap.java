// Stand-in for the AMap map library, which is not served: written from how the app calls it.
// Its renderer draws through native libraries built for devices, so this map keeps the state the
// app gives it (markers, camera, logo margin) and draws plainly: a background, one icon or dot
// per visible marker placed by Web Mercator projection, and a logo text. No tiles.
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.amap.api.maps.model.LatLng;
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

    private static final float MIN_ZOOM = 3;
    private static final float MAX_ZOOM = 19;
    // Width in pixels of the whole world at zoom 0.
    private static final double WORLD_SIZE = 256;

    private static final String KEY_LAT = "amap.camera.latitude";
    private static final String KEY_LNG = "amap.camera.longitude";
    private static final String KEY_ZOOM = "amap.camera.zoom";

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private LatLng cameraTarget = new LatLng(39.9087, 116.3975);
    private float cameraZoom = 10;

    private OnMapLoadedListener onMapLoadedListener;
    private boolean loaded;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Adds the markers; with moveToCenter the camera then shows all of them. */
    public void addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
        markers.addAll(options);
        if (moveToCenter && !options.isEmpty()) {
            showAll(options);
        }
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

    /** Moves the camera at once (there is no renderer to animate), then calls back onFinish. */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        cameraZoom = clampZoom(cameraZoom + update.zoomBy);
        view.invalidate();
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** The markers added so far, in order. */
    public List<MarkerOptions> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    void onLaidOut() {
        if (!loaded) {
            loaded = true;
            if (onMapLoadedListener != null) {
                onMapLoadedListener.onMapLoaded();
            }
        }
    }

    void restore(Bundle state) {
        if (state != null && state.containsKey(KEY_ZOOM)) {
            cameraTarget = new LatLng(state.getDouble(KEY_LAT), state.getDouble(KEY_LNG));
            cameraZoom = state.getFloat(KEY_ZOOM);
        }
    }

    void save(Bundle state) {
        state.putDouble(KEY_LAT, cameraTarget.latitude);
        state.putDouble(KEY_LNG, cameraTarget.longitude);
        state.putFloat(KEY_ZOOM, cameraZoom);
    }

    void destroy() {
        markers.clear();
        onMapLoadedListener = null;
    }

    void draw(Canvas canvas, int width, int height, float density) {
        canvas.drawColor(Color.rgb(0xE6, 0xEC, 0xE3));
        double scale = Math.pow(2, cameraZoom);
        double centerX = worldX(cameraTarget.longitude);
        double centerY = worldY(cameraTarget.latitude);
        for (MarkerOptions marker : markers) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            float x = (float) ((worldX(marker.getPosition().longitude) - centerX) * scale + width / 2.0);
            float y = (float) ((worldY(marker.getPosition().latitude) - centerY) * scale + height / 2.0);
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

    /** Centres the camera on the markers and zooms so that they fit, with a margin, in the view. */
    private void showAll(List<MarkerOptions> options) {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (MarkerOptions marker : options) {
            if (marker.getPosition() == null) {
                continue;
            }
            double x = worldX(marker.getPosition().longitude);
            double y = worldY(marker.getPosition().latitude);
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        if (minX > maxX) {
            return;
        }
        cameraTarget = new LatLng(latitude((minY + maxY) / 2), longitude((minX + maxX) / 2));

        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = view.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        // Keep an eighth of each side free around the markers.
        double fitX = maxX > minX ? width * 0.75 / (maxX - minX) : Double.MAX_VALUE;
        double fitY = maxY > minY ? height * 0.75 / (maxY - minY) : Double.MAX_VALUE;
        double fit = Math.min(fitX, fitY);
        cameraZoom = fit == Double.MAX_VALUE ? MAX_ZOOM : clampZoom((float) (Math.log(fit) / Math.log(2)));
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360 * WORLD_SIZE;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD_SIZE;
    }

    private static double longitude(double worldX) {
        return worldX / WORLD_SIZE * 360 - 180;
    }

    private static double latitude(double worldY) {
        double n = Math.PI * (1 - 2 * worldY / WORLD_SIZE);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
