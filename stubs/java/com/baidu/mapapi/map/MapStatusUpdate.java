package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate (the SDK is not served): a camera change,
 * applied to a map's status by BaiduMap.
 */
public class MapStatusUpdate {
    public MapStatus status;
    public LatLngBounds bounds;
    public int paddingLeft, paddingTop, paddingRight, paddingBottom;

    /** The status after this update on a map showing current in a view of width x height pixels. */
    MapStatus applyTo(MapStatus current, int width, int height) {
        if (bounds == null) {
            return new MapStatus(status.target != null ? status.target : current.target,
                    Float.isNaN(status.zoom) ? current.zoom : status.zoom,
                    Float.isNaN(status.rotate) ? current.rotate : status.rotate,
                    Float.isNaN(status.overlook) ? current.overlook : status.overlook);
        }
        // Centres the bounds and takes the largest zoom (3..21) at which they fit inside the padding.
        float zoom = current.zoom;
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double spanY = MapView.mercatorY(bounds.southwest.latitude) - MapView.mercatorY(bounds.northeast.latitude);
        double fit = Math.min((width - paddingLeft - paddingRight) / (MapView.TILE * spanX),
                (height - paddingTop - paddingBottom) / (MapView.TILE * spanY));
        if (fit > 0 && !Double.isInfinite(fit)) {
            zoom = (float) Math.max(3, Math.min(21, Math.log(fit) / Math.log(2)));
        }
        return new MapStatus(bounds.getCenter(), zoom, current.rotate, current.overlook);
    }

    static MapStatusUpdate of(LatLng target, float zoom) {
        MapStatusUpdate update = new MapStatusUpdate();
        update.status = new MapStatus(target, zoom, Float.NaN, Float.NaN);
        return update;
    }
}
