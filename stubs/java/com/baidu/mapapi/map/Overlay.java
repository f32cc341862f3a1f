package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's Overlay (the SDK is not served): something drawn on a map. */
public abstract class Overlay {
    /** The map it was added to. */
    public BaiduMap map;

    void changed() {
        if (map != null) map.mapView.invalidate();
    }
}
