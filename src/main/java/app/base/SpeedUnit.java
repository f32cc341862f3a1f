package app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import app.backup.Track;
import app.gps.GpsTracker;
import app.track.TrackStats;

/**
 * The app's shared state, one per process (App.getMapManager()): the GPS tracker, the running
 * track, the chosen units and map, kept in the default preferences where they must last.
 * Speed unit codes: 1 km/h, 2 mph, 3 knots.
 */
public class SpeedUnit {
    public SharedPreferences prefs;
    public GpsTracker gpsTracker;
    public TrackStats trackStats;
    public boolean paused = false;
    public int currentTab = 1;
    public int vehicleMode;              // 1 bike, 2 car
    public int distanceMode = 1;
    public int speedUnit;
    public String speedUnitLabel;
    public String distanceUnitLabel;
    public String altitudeUnitLabel;
    public float speedScale;             // km/h -> chosen speed unit
    public float distanceScale;          // km -> chosen distance unit
    public float altitudeScale;          // m -> chosen altitude unit
    public int mapType;                  // 0 Google, 1 Baidu, 2 Huawei
    public double minDistance;           // metres between recorded points, -1 auto
    public int kmhStepRange;
    public int mphStepRange;
    public int knotStepRange;
    public float maxSpeedKmh;
    public float[] speedHistory = new float[60];   // km/h, one per second
    public List<Track> tracks = new ArrayList<Track>();

    public SpeedUnit(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        gpsTracker = new GpsTracker(context, GpsTracker.PREFERRED_INTERVAL);
        trackStats = new TrackStats();
        vehicleMode = prefs.getInt("bike_or_car", 2);
        mapType = prefs.getInt("pref_map_provider", 0);
        // The list preference stores text, so the value is parsed. -1 is the automatic default,
        // and a non-numeric string throws NumberFormatException here.
        minDistance = Integer.parseInt(prefs.getString("distanceSelect", "-1"));
        kmhStepRange = prefs.getInt("kmh_step_range", 20);
        mphStepRange = prefs.getInt("mph_step_range", 16);
        knotStepRange = prefs.getInt("knot_step_range", 10);
        // Runs after prefs is assigned, because setSpeedUnit writes the code back. It also fills
        // the labels and factors from the stored code.
        setSpeedUnit(prefs.getInt("mph_or_kmh", 1));
    }

    public GpsTracker getGpsTracker() {
        return gpsTracker;
    }

    public TrackStats getTrackStats() {
        return trackStats;
    }

    public void setCurrentTab(int tab) {
        currentTab = tab;
    }

    /**
     * Sets the code with its labels and factors; any code other than 1 or 2 means knots.
     */
    public void setSpeedUnit(int mode) {
        speedUnit = mode;
        if (mode == 1) {
            speedScale = 1f;
            distanceScale = 1f;
            altitudeScale = 1f;
            speedUnitLabel = "km/h";
            distanceUnitLabel = "km";
            altitudeUnitLabel = "m";
        } else if (mode == 2) {
            // 100 km/h × 0.62137 ≈ 62.1 mph. A 100 m altitude × 3.28 ≈ 328 feet.
            speedScale = 0.62137f;
            distanceScale = 0.62137f;
            altitudeScale = 3.28f;
            speedUnitLabel = "mph";
            distanceUnitLabel = "mile";
            altitudeUnitLabel = "feet";
        } else {
            // 100 km/h × 0.53996 ≈ 54.0 knots. Distance uses the same factor to give nautical
            // miles.
            speedScale = 0.53996f;
            distanceScale = 0.53996f;
            altitudeScale = 3.28f;
            speedUnitLabel = "knot";
            distanceUnitLabel = "n mile";
            altitudeUnitLabel = "feet";
        }
        // apply() writes in the background. The fields above are already current, so readers in
        // this process see the new unit at once.
        prefs.edit().putInt("mph_or_kmh", mode).apply();
    }

    public void setMapProvider(int type) {
        mapType = type;
        prefs.edit().putInt("pref_map_provider", type).apply();
    }

    /**
     * Stored as text under the key the settings list preference uses.
     */
    public void setDistanceInterval(int meters) {
        minDistance = meters;
        // Written as a string, because the constructor reads the value back with getString.
        prefs.edit().putString("distanceSelect", String.valueOf(meters)).apply();
    }

    /**
     * Stops the GPS and clears the running track when the app exits.
     */
    public void release() {
        gpsTracker.stopLocating();
        trackStats.reset();
    }
}
