/*
 * Receives location results through a Google Play services LocationCallback and passes only the
 * newest location in each result to the float window service's updateSpeedGoogle.
 */
package floatwindow;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import luo.floatingwindow.FloatWindowService;

public class GmsLocationCallback extends LocationCallback {
    public final FloatWindowService service;

    public GmsLocationCallback(FloatWindowService floatWindowService) {
        super();
        this.service = floatWindowService;
    }

    @Override // com.google.android.gms.location.LocationCallback
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        // Only the newest location of the result is used; earlier ones delivered in the same
        // result are not passed on.
        Location lastLocation = locationResult.getLastLocation();
        FloatWindowService floatWindowService = this.service;
        floatWindowService.updateSpeedGoogle(lastLocation);
    }
}
