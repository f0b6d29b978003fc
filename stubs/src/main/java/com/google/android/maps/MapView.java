// Stand-in for the Google Maps add-on's MapView: no map tiles, a plain background with the overlays drawn on it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    int zoomLevel = 1;
    GeoPoint center = new GeoPoint(0, 0);
    private final MapController controller = new MapController(this);
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private ZoomControls zoomControls;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public View getZoomControls() {
        if (zoomControls == null) {
            zoomControls = new ZoomControls(getContext());
        }
        return zoomControls;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(0xffe8e4d8);
        for (Overlay overlay : overlays) {
            // Overlays get only the shadow=false pass here; the add-on's MapView first draws every
            // overlay with shadow=true and then again with false.
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }
}
