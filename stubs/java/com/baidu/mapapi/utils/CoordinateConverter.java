package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import app.track.CoordTransform;

/**
 * Stand-in for the Baidu map SDK's CoordinateConverter (the SDK is not served): converts WGS-84
 * (GPS) or GCJ-02 (COMMON) to BD-09 with the public formulas, the inverse of
 * app.track.CoordTransform.transform.
 */
public class CoordinateConverter {
    public enum CoordType {
        GPS, COMMON
    }

    public CoordType from = CoordType.COMMON;
    public LatLng source;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng source) {
        this.source = source;
        return this;
    }

    public LatLng convert() {
        if (source == null) return null;
        double lat = source.latitude, lng = source.longitude;
        // WGS-84 to GCJ-02: inside China the datum shift is added.
        if (from == CoordType.GPS && !CoordTransform.outOfChina(lat, lng)) {
            double[] delta = CoordTransform.calculateDelta(lat, lng);
            lat += delta[0];
            lng += delta[1];
        }
        // GCJ-02 to BD-09.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * CoordTransform.x_pi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * CoordTransform.x_pi);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
