package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's OverlayOptions (the SDK is not served): makes an overlay. */
public abstract class OverlayOptions {
    abstract Overlay getOverlay();
}
