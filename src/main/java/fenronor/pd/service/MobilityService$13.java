/*
 * Receives precise location fixes from Android's location manager and copies each valid fix into
 * the location and mobility state that MobilityService holds statically. It then hands the fix to
 * handleLocation and tags it with source code 7. Every callback, valid or not, increments the
 * precise update count and reports its elapsed nanoseconds through recordLocationTime. The
 * provider enable, disable and status callbacks do nothing.
 */
package fenronor.pd.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

final class MobilityService$13
        implements LocationListener {
    /**
     * Outer service passed to the static handlers; set once in the constructor.
     */
    private MobilityService service;

    MobilityService$13(MobilityService service) {
        this.service = service;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Taken before any work, so the time recorded at the end covers the whole callback,
        // rejected fixes included.
        long startTime = System.nanoTime();
        MobilityService.getMobilityState().preciseLocationUpdates += 1L;
        // A fix is dropped when it is null, when either coordinate is NaN, or when either
        // coordinate equals -1000.0; the update counter above has already been incremented either
        // way.
        if ((location != null) && (location.getLatitude() != -1000.0D) && (location.getLongitude() != -1000.0D) && (!Double.isNaN(location.getLatitude())) && (!Double.isNaN(location.getLongitude()))) {
            MobilityService.getLocationState().latitude = location.getLatitude();
            MobilityService.getLocationState().longitude = location.getLongitude();
            MobilityService.getLocationState().altitude = location.getAltitude();
            MobilityService.getLocationState().speed = location.getSpeed();
            // Bearing and accuracy are reset to zero first, so a fix that lacks them does not keep
            // values from an earlier fix; the hasBearing and hasAccuracy checks below overwrite
            // them only when the fix carries them.
            MobilityService.getLocationState().bearing = 0.0F;
            MobilityService.getLocationState().accuracy = 0.0F;
            MobilityService.getLocationState().location = location;
            // The last coordinates in the mobility state are copied from the location state just
            // written, so both always hold the same pair after a valid fix.
            MobilityService.getMobilityState().lastLatitude = MobilityService.getLocationState().latitude;
            MobilityService.getMobilityState().lastLongitude = MobilityService.getLocationState().longitude;
            if (location.hasBearing()) {
                MobilityService.getLocationState().bearing = location.getBearing();
            }
            if (location.hasAltitude()) {
                MobilityService.getLocationState().altitude = location.getAltitude();
            }
            if (location.hasAccuracy()) {
                MobilityService.getLocationState().accuracy = location.getAccuracy();
            }
            // elapsedRealtime counts from boot and is monotonic, so this timestamp is unaffected
            // by wall-clock changes.
            MobilityService.getLocationState().lastUpdateTime = SystemClock.elapsedRealtime();
            // The shared state above is fully written before handling starts, so handleLocation
            // and the source handler see this fix's values.
            MobilityService.handleLocation(this.service, location);
            MobilityService.handleLocationSource(this.service, 7);
        }
        MobilityService.recordLocationTime(startTime);
    }

    @Override
    public final void onProviderDisabled(String provider) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
