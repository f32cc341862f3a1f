package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for the Baidu map SDK's Circle (the SDK is not served): a circle in metres. */
public class Circle extends Overlay {
    public LatLng center;
    public int radius;
    public Stroke stroke;
    public int fillColor;

    public void setCenter(LatLng center) {
        this.center = center;
        changed();
    }

    public void setRadius(int radius) {
        this.radius = radius;
        changed();
    }
}
