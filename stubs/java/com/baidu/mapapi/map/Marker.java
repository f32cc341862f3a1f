package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's Marker (the SDK is not served): an icon at a point. */
public class Marker extends Overlay {
    public LatLng position;
    public BitmapDescriptor icon;
    public float anchorX, anchorY;
    /**
     * Ignored when drawing here; in the SDK a flat marker lies on the map.
     */
    public boolean flat;
    public float rotate;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
        changed();
    }

    /** Draws this marker above the other overlays. */
    public void setToTop() {
        if (map != null && map.overlays.remove(this)) {
            map.overlays.add(this);
        }
        changed();
    }
}
