/*
 * Runs MapRealtimeActivity with each map provider that the pref_map_provider preference selects, 0
 * for the Google map fragment and 1 for the Baidu one, and checks what the maps draw. Location
 * readings come in as simulated LocationManager updates for Google, or as a BDLocation handed to
 * the fragment's location client for Baidu. record() appends points to the shared TrackStats held
 * by App's map manager, and nextRefresh() waits for the fragment's once-a-second redraw before
 * markers, polylines, camera, rotation or style are read. Shadow sensor events drive the compass
 * case, and the night qualifier drives the map styles.
 */
package luo.speedometergps;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.location.BDLocation;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.track.TrackPoint;
import app.track.TrackStats;
import device.GoogleMapRenderer;
import luo.app.App;
import luo.speedometergpspro.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The live map while a track records: each fix moves the marker, each recorded point extends the line. */
@RunWith(RobolectricTestRunner.class)
public class MapRealtimeActivityTest {

    static MapRealtimeActivity open(int mapType) {
        // Fine location is granted before the activity is built, so its location setup at start is
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // commit() writes synchronously, so the provider choice is in place when the activity
        // creates its fragment.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_map_provider", mapType).commit();
        MapRealtimeActivity activity = Robolectric.buildActivity(MapRealtimeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The recorder's step: one more point on the running track. */
    static void record(double lat, double lng) {
        // The same coordinate goes into segments, as a TrackPoint stamped with the current time,
        // and into points, so both lists grow together.
        TrackStats track = App.instance.getMapManager().getTrackStats();
        track.segments.add(new TrackPoint(new LatLng(lat, lng), 0, 5, 0, 0, System.currentTimeMillis()));
        track.points.add(new LatLng(lat, lng));
    }

    static Location fix(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // This accuracy of 8 metres is what the accuracy circle's radius is expected to equal.
        fix.setAccuracy(8);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    /** The refresh thread redraws once a second, on the UI thread. */
    static void nextRefresh() throws InterruptedException {
        // The sleep is in real time because the refresh thread runs on real time. Idling the
        // looper by a second then runs the redraw that thread posted to the UI thread.
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void googleMapFollowsTheFusedFixesAndTheRecordedTrack() throws Exception {
        MapRealtimeActivity activity = open(0);
        app.map.RealtimeMapFragment map = (app.map.RealtimeMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        record(51.5, -0.12);
        shadowOf(locationManager).simulateLocation(fix(51.501, -0.119));
        nextRefresh();
        // The marker sits at the latest location, not at the recorded point.
        assertEquals(new LatLng(51.501, -0.119), map.currentMarker.getPosition());
        // The track line holds only the recorded point.
        assertEquals(Arrays.asList(new LatLng(51.5, -0.12)), map.trackHighlight.getPoints());
        // The heading line joins the last recorded point to the current position.
        assertEquals(Arrays.asList(new LatLng(51.5, -0.12), new LatLng(51.501, -0.119)), map.headingHighlight.getPoints());
        assertEquals(8.0, map.accuracyCircle.getRadius(), 0);

        record(51.501, -0.119);
        shadowOf(locationManager).simulateLocation(fix(51.502, -0.119));
        nextRefresh();
        assertEquals(new LatLng(51.502, -0.119), map.currentMarker.getPosition());
        // The second recorded point makes two points on the track line, and the camera has moved
        // to the current position.
        assertEquals(2, map.trackHighlight.getPoints().size());
        assertEquals(new LatLng(51.502, -0.119), map.map.getCameraPosition().target);
    }

    @Test
    public void baiduMapFollowsTheLocationClientAndTheRecordedTrack() throws Exception {
        MapRealtimeActivity activity = open(1);
        app.location.dialog.map.RealtimeMapFragment map = (app.location.dialog.map.RealtimeMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_container);

        record(39.9, 116.4);
        // Two points are recorded before the first location arrives.
        record(39.901, 116.401);
        BDLocation fix = new BDLocation();
        fix.setLatitude(39.91);
        fix.setLongitude(116.41);
        map.locationClient.receiveLocation(fix);
        nextRefresh();
        // The marker takes the BDLocation latitude unchanged.
        assertEquals(39.91, map.positionMarker.getPosition().latitude, 0);
        assertEquals(2, map.bluePolyline.points.size());
        // Recorded GPS points are drawn in BD-09, about 0.006 degrees north of where they were taken.
        assertEquals(39.906, map.bluePolyline.points.get(0).latitude, 0.002);
        // The yellow line's second point is the current position.
        assertEquals(39.91, map.yellowPolyline.points.get(1).latitude, 0);

        record(39.902, 116.402);
        nextRefresh();
        // A third point shows up at the next refresh even though no new location arrived.
        assertEquals(3, map.bluePolyline.points.size());

        // A tap on the map keeps following the position; a press held over 200 ms (a drag) stops it.
        View container = activity.findViewById(R.id.map_container);
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // This first press lasts 100 ms, under the 200 ms limit, and does not move, so it counts
        // as a tap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(true, map.followLocation);
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // This press lasts 300 ms and moves 50 px along x, so it counts as a drag.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 10, 0));
        assertEquals(false, map.followLocation);
    }

    /** A flat phone: 30 still readings (the sensor reports every 30th), then the magnetic field. */
    static void turnPhone(ShadowSensorManager sensors, Sensor accelerometer, Sensor magnetometer, float fieldX, float fieldY) {
        // Gravity of 9.81 along z alone describes a phone lying face up. Thirty readings are sent
        // so the accelerometer produces a report.
        for (int i = 0; i < 30; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
        }
        // The magnetic field comes last, after the accelerometer has reported, so the heading can
        // be worked out from both.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[]{fieldX, fieldY, -40}).build());
    }

    @Test
    public void compassTurnsTheMarkerWhenChosen() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        // The preference is set before either activity opens, so both read it at start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_is_use_orientation_listener", true).commit();

        app.map.RealtimeMapFragment google = (app.map.RealtimeMapFragment) open(0).getSupportFragmentManager().findFragmentById(R.id.map_container);
        // magnetic north to the phone's left: it points east
        turnPhone(sensors, accelerometer, magnetometer, -20, 0);
        nextRefresh();
        // A field of -20 along x with the phone flat gives a heading of 90 degrees, and both the
        // marker rotation and the camera bearing take it.
        assertEquals(90, google.currentMarker.getRotation(), 0.01);
        assertEquals(90, google.map.getCameraPosition().bearing, 0.01);

        app.location.dialog.map.RealtimeMapFragment baidu = (app.location.dialog.map.RealtimeMapFragment) open(1).getSupportFragmentManager().findFragmentById(R.id.map_container);
        // north behind the phone: it points south; the map turns by the bearing, the flat marker back by it
        turnPhone(sensors, accelerometer, magnetometer, 0, -20);
        // An empty BDLocation is handed to the client so the Baidu fragment has a location to
        // redraw the turned marker with.
        baidu.locationClient.receiveLocation(new BDLocation());
        nextRefresh();
        // The marker's rotate is the negative of that heading, -180.
        assertEquals(-180, baidu.positionMarker.rotate, 0.01);
    }

    /**
     * Two MapStyleOptions are compared through their parcelled bytes rather than as object
     * references.
     */
    static byte[] bytes(MapStyleOptions style) {
        Parcel parcel = Parcel.obtain();
        style.writeToParcel(parcel, 0);
        return parcel.marshall();
    }

    @Test
    public void nightModeGivesBothMapsTheNightStyle() throws Exception {
        // The night qualifier is set before either activity is built, so both see night mode when
        // they start.
        RuntimeEnvironment.setQualifiers("+night");
        Context context = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        open(0);
        MapStyleOptions night = MapStyleOptions.loadRawResourceStyle(context, R.raw.mapstyle_night);
        // GoogleMapRenderer.last holds the values given to the most recent Google map, and its
        // MapStyle must match the night raw resource byte for byte.
        assertArrayEquals(bytes(night), bytes((MapStyleOptions) GoogleMapRenderer.last.values.get("MapStyle")));
        // Night mode also stores style index 0 for the Google map.
        assertEquals(0, prefs.getInt("pref_google_map_style", -1));

        app.location.dialog.map.RealtimeMapFragment baidu = (app.location.dialog.map.RealtimeMapFragment) open(1).getSupportFragmentManager().findFragmentById(R.id.map_container);
        assertEquals(true, baidu.mapView.customStyleEnabled);
        // The Baidu map turns on a custom style read from a file path whose bytes equal the s0.sty
        // asset.
        assertArrayEquals(context.getAssets().open("s0.sty").readAllBytes(), Files.readAllBytes(new File(baidu.mapView.customStylePath).toPath()));
        assertEquals(0, prefs.getInt("pref_baidu_map_style", -1));
    }
}
