/*
 * Receives raw location updates and counts each one. It stores any non-null fix as the raw
 * location, passes it to handleLocation and tags it with source code 8. Unlike the precise
 * listener, it applies no coordinate checks and does not touch latitude, longitude or the other
 * location fields. Each callback's duration is recorded.
 */
package fenronor.pd.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class MobilityService$14
        implements LocationListener {
    private MobilityService service;

    MobilityService$14(MobilityService service) {
        this.service = service;
    }

    @Override
    public final void onLocationChanged(Location location) {
        long startTime = System.nanoTime();
        MobilityService.getMobilityState().rawLocationUpdates += 1L;
        if (location != null) {
            MobilityService.getLocationState().rawLocation = location;
            MobilityService.handleLocation(this.service, location);
            MobilityService.handleLocationSource(this.service, 8);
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
