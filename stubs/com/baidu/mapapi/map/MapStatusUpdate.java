// Stand-in for the Baidu Map SDK's MapStatusUpdate: a change of the map's camera, made by
// MapStatusUpdateFactory and applied by BaiduMap.setMapStatus / animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    static final float MIN_ZOOM = 4f;
    static final float MAX_ZOOM = 21f;

    // New centre, or null to keep the current one
    private final LatLng target;
    // New zoom, or NaN to keep the current one
    private final float zoom;
    // Added to the zoom after the above
    private final float zoomBy;

    MapStatusUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    // The status the map has after this update; zoom stays within MIN_ZOOM..MAX_ZOOM.
    MapStatus applyTo(MapStatus current) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = (Float.isNaN(zoom) ? current.zoom : zoom) + zoomBy;
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        return new MapStatus(newTarget, newZoom);
    }
}
