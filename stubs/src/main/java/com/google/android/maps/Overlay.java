// Stand-in for the Google Maps add-on's Overlay: something drawn over the map; draws nothing itself.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }
}
