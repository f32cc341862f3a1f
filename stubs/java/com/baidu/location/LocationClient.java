package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served): a device with no
 * receiver of its own. It keeps its option and listeners; while started, each fix handed to
 * receiveLocation goes to every registered listener.
 */
public class LocationClient {
    public final Context context;
    public LocationClientOption option = new LocationClientOption();
    public final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    public boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Feeds one fix, as the device would; ignored while stopped. */
    public void receiveLocation(BDLocation location) {
        if (!started) return;
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
