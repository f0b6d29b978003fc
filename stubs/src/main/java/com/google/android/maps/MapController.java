// Stand-in for the Google Maps add-on's MapController: sets the zoom and centre of its map.
package com.google.android.maps;

public class MapController {
    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    public void setZoom(int zoomLevel) {
        map.zoomLevel = zoomLevel;
        map.invalidate();
    }

    public void setCenter(GeoPoint point) {
        map.center = point;
        map.invalidate();
    }
}
