package app.map;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;

/**
 * Fused location updates for the live Google map: each fix becomes the current point and the
 * accuracy radius that the refresh thread draws next; without the orientation sensor the fix's
 * bearing turns the marker.
 */
public class MapLocationCallback extends LocationCallback
{
    public final RealtimeMapFragment fragment;

    public MapLocationCallback(RealtimeMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onLocationResult(LocationResult result)
    {
        Location location = result.getLastLocation();
        // An empty result gives a null location, and the previous point is then kept.
        if (location == null)
        {
            return;
        }
        fragment.currentPoint = new LatLng(location.getLatitude(), location.getLongitude());
        // Accuracy is in metres and becomes the radius of the drawn circle.
        fragment.circleRadius = location.getAccuracy();
        // With the orientation sensor in use, the sensor owns the bearing. hasBearing skips fixes
        // that carry none.
        if (!fragment.useOrientation && location.hasBearing())
        {
            fragment.bearing = location.getBearing();
        }
    }
}
