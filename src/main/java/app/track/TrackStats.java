/*
 * Mutable holder for a recorded track's totals, timing and pause flag, plus its LatLng points and
 * TrackPoint segments; fields are public and also read through simple getters. reset puts every
 * field back to zero, false or null and empties both lists.
 */
package app.track;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TrackStats {

    public boolean paused = false;
    public long startTime;
    public long endTime;
    public long lastTime;
    public long duration;
    public long pauseTime;

    public float minAltitude;
    public float avgSpeed;
    public float totalDistance;
    public float maxAltitude;
    public float maxSpeed;

    public TrackPoint lastSegment = null;

    public List<TrackPoint> segments = new ArrayList<TrackPoint>();

    public List<LatLng> points = new ArrayList<LatLng>();

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public float getMaxAltitude() {
        return maxAltitude;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getDuration() {
        return duration;
    }

    public synchronized void reset() {
        startTime = 0;
        endTime = 0;
        pauseTime = 0;
        duration = 0;
        minAltitude = 0;
        avgSpeed = 0;
        totalDistance = 0;
        maxAltitude = 0;
        maxSpeed = 0;
        paused=false;
        // The lists are cleared in place, not replaced, so any code holding a reference to them
        // sees them emptied too.
        segments.clear();
        points.clear();
        lastSegment = null;
        lastTime = 0;
    }
}
