package app.track;

import com.google.android.gms.maps.model.LatLng;

/** One recorded fix of the track: position, altitude, speed, distance so far, elapsed and clock time. */
public class TrackPoint {
    public LatLng latLng;
    public float altitude;
    public float speed;
    public float distance;
    public long elapsedTime;
    public long time;

    public TrackPoint(LatLng latLng, float altitude, float speed, float distance, long elapsedTime, long time) {
        this.latLng = latLng;
        this.altitude = altitude;
        this.speed = speed;
        this.distance = distance;
        this.elapsedTime = elapsedTime;
        this.time = time;
    }
}
