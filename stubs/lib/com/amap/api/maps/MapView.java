// Stand-in for the AMap map library, which can't run here: written from how the app calls it.
// The view that holds an AMap and draws it (see AMap for what is drawn). The map counts as loaded
// once this view has been laid out: its OnMapLoadedListener is then called from a posted task.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map;
    private boolean laidOut;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /** The map keeps no state across a restart, so there is nothing to take back. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        invalidate();
    }

    /** Nothing runs in the background here, so there is nothing to pause. */
    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
        invalidate();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            post(new Runnable() {
                @Override
                public void run() {
                    map.onLaidOut();
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        map.draw(canvas, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
    }
}
