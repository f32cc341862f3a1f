package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor (the SDK is not served): an icon, given as a
 * bitmap or as the name of an asset of the SDK.
 */
public class BitmapDescriptor {
    public final Bitmap bitmap;
    public final String assetName;

    BitmapDescriptor(Bitmap bitmap, String assetName) {
        this.bitmap = bitmap;
        this.assetName = assetName;
    }
}
