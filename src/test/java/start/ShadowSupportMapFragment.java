package start;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import device.GoogleMapRenderer;

/** The Play services app would hand the map over once it is made: here the stand-in renderer does. */
@Implements(value = SupportMapFragment.class, isInAndroidSdk = false)
public class ShadowSupportMapFragment {
    @Implementation
    protected void getMapAsync(final OnMapReadyCallback callback) {
        // Posted to the main looper and not called at once, so the map arrives only when that
        // looper runs. Each call gets a new map.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMapRenderer.newMap());
            }
        });
    }
}
