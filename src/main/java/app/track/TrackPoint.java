package app.track;

import com.google.android.gms.maps.model.LatLng;

/** One recorded point of the running track (LocalService adds them, GpxWriter writes them). */
public class TrackPoint {
    /**
     * Public fields set only by the constructor; nothing checks units or ranges, so callers must
     * keep speed in m/s and distance in metres.
     */
    public LatLng latLng;
    public float altitude;
    public float speed;          // m/s
    public float distance;       // metres from the start
    public long elapsedTime;     // ms
    public long time;

    /**
     * The arguments follow the field order; speed and distance are both floats, so swapping them
     * still compiles.
     */
    public TrackPoint(LatLng latLng, float altitude, float speed, float distance, long elapsedTime, long time) {
        this.latLng = latLng;
        this.altitude = altitude;
        this.speed = speed;
        this.distance = distance;
        this.elapsedTime = elapsedTime;
        this.time = time;
    }
}
