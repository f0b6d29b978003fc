// Stand-in for the Google Maps add-on's Projection: a plain linear projection around the map's centre,
// 256 * 2^zoom pixels for the 360 degrees of longitude.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
    private final MapView map;

    Projection(MapView map) {
        this.map = map;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        double pixelsPerE6 = 256.0 * Math.pow(2, map.getZoomLevel()) / 360e6;
        GeoPoint center = map.getMapCenter();
        out.x = map.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6);
        out.y = map.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerE6);
        return out;
    }
}
