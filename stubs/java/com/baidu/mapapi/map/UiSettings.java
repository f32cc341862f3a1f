package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's UiSettings (the SDK is not served): the gesture switch. */
public class UiSettings {
    /**
     * No stub gesture reads this, unlike the SDK, where it stops map gestures.
     */
    public boolean allGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
