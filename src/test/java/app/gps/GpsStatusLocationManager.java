package app.gps;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Test shadow: the LocationManager of a platform that still serves the GpsStatus listener the app
 * uses (Robolectric refuses GpsStatus above API 30). getGpsStatus reports the satellites in
 * {@link #satellites}.
 */
@Implements(LocationManager.class)
public class GpsStatusLocationManager extends ShadowLocationManager {
    /**
     * Static and shared by every test in the JVM; a test sets it before the service starts. By
     * default no satellites are reported.
     */
    public static GnssStatus satellites = new GnssStatus.Builder().build();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // Reports the listener as registered but stores nothing, so tests call the listener
        // themselves.
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        // The passed-in status is ignored; a new one is built from satellites on every call.
        return GpsStatus.create(satellites, 0);
    }
}
