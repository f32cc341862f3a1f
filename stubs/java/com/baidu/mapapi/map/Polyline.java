package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Stand-in for the Baidu map SDK's Polyline (the SDK is not served): a line through points. */
public class Polyline extends Overlay {
    public List<LatLng> points;
    public int width;
    public int color;
    /**
     * Kept only: MapView draws every polyline solid in one colour, unlike the SDK.
     */
    public boolean dottedLine;
    public List<BitmapDescriptor> textures;
    public int[] textureIndexes;

    public void setPoints(List<LatLng> points) {
        this.points = points;
        changed();
    }

    public void setIndexs(int[] textureIndexes) {
        this.textureIndexes = textureIndexes;
        changed();
    }
}
