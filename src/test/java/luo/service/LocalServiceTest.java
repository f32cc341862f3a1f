/*
 * Runs LocalService against Robolectric's location manager and clock, and checks how GPS fixes
 * turn into track statistics, speed history and the notification. fix feeds one location plus a
 * satellite report. tick then advances the looper clock and waits, in real time, until the
 * service's own update thread has recorded the new second. The stats object is shared with that
 * thread, so ticked reads it under its lock. The GpsStatusLocationManager shadow supplies the
 * satellite status that the service and fix rely on.
 */
package luo.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.gps.GpsStatusLocationManager;
import app.track.TrackStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service folds GPS fixes into the track once a second; the clock is Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusLocationManager.class, instrumentedPackages = "luo.service")
public class LocalServiceTest {

    Application app;
    LocalService service;
    TrackStats stats;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // One GPS satellite marked as used in the fix, which the shadow's getGpsStatus reports.
        GpsStatusLocationManager.satellites = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 40f, 50f, 90f, true, true, true, false, 0f, false, 0f).build();
        service = start(app, true);
        stats = service.statsHolder;
    }

    @After
    public void stopService() throws InterruptedException {
        stop(service);
    }

    /** Destroys the service and waits for its thread to end. */
    public static void stop(LocalService service) throws InterruptedException {
        // The thread is read before onDestroy, then joined for up to five seconds so that it does
        // not run on into the next test.
        Thread thread = service.updateThread;
        service.onDestroy();
        thread.join(5000);
    }

    /** Starts the service as MainActivity does, with the GPS on or off. */
    public static LocalService start(Context context, boolean gps) {
        return Robolectric.buildService(LocalService.class,
                new Intent(context, LocalService.class).putExtra("turn_on_gps", gps)).create().startCommand(0, 1).get();
    }

    /** A GPS fix with its satellite report, then the clock moves on and the service ticks. */
    public static void fix(LocalService service, double lat, float speed, int seconds) throws InterruptedException {
        LocationManager lm = service.gpsData.locationManager;
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(120.0);
        loc.setAltitude(35.0);
        loc.setSpeed(speed);
        // Wall time and elapsed time both come from Robolectric's clocks, so the fix is current
        // for the service.
        loc.setTime(System.currentTimeMillis());
        loc.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(loc);
        ShadowLooper.idleMainLooper();
        // The listener exists only once the service has registered it; when it does, the satellite
        // report is sent by hand.
        if (service.gpsData.gpsStatusListener != null)
            service.gpsData.gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        tick(service, seconds);
    }

    /** Moves the clock and waits until the service's thread has run the tick of the new second. */
    public static void tick(LocalService service, int seconds) throws InterruptedException {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        // The second the service is expected to record is the current time truncated to whole
        // seconds: 12345 ms gives 12000.
        long now = org.robolectric.shadows.ShadowSystem.currentTimeMillis() / 1000 * 1000;
        // A real-time limit of five seconds, because the service's thread runs on its own.
        long deadline = System.nanoTime() + 5_000_000_000L;
        while (!ticked(service, now) && System.nanoTime() < deadline) Thread.sleep(10);
        assertTrue("service ticked", ticked(service, now));
    }

    static boolean ticked(LocalService service, long now) {
        synchronized (service.statsHolder) {
            // While paused, the wait ends on resumePending instead of on the end time.
            return service.appSettings.paused ? service.resumePending : service.statsHolder.endTime == now;
        }
    }

    @Test
    public void fixesGiveDistanceSpeedsDurationAndNotification() throws Exception {
        // The clock moves 1, 10 and 10 seconds, so the three fixes are recorded 10 s apart.
        fix(service, 30.000, 10f, 1);
        fix(service, 30.001, 20f, 10);
        fix(service, 30.002, 15f, 10);

        float[] leg = new float[1];
        // The expected distance is the platform's own measure of each 0.001-degree leg, about 111
        // m each.
        Location.distanceBetween(30.000, 120.0, 30.001, 120.0, leg);
        float[] leg2 = new float[1];
        Location.distanceBetween(30.001, 120.0, 30.002, 120.0, leg2);
        assertEquals(leg[0] + leg2[0], stats.getTotalDistance(), 0.01);
        assertEquals(20f, stats.getMaxSpeed(), 0);
        // 20 s, from the first fix's tick to the third's.
        assertEquals(20000L, stats.getDuration());
        // Average speed is the distance over those 20 s, about 222 / 20 ≈ 11.1 m/s.
        assertEquals((leg[0] + leg2[0]) / 20, stats.getAvgSpeed(), 0.01);
        assertEquals(35f, stats.getMaxAltitude(), 0);
        // One segment per fix.
        assertEquals(3, stats.segments.size());
        // one history slot a tick, in km/h
        float[] history = service.appSettings.speedHistory;
        // 15 m/s × 3.6 = 54 km/h for the latest tick, and 20 m/s gives the 72 before it.
        assertEquals(54f, history[history.length - 1], 0.01);
        assertEquals(72f, history[history.length - 2], 0.01);
        assertEquals(72f, service.appSettings.maxSpeedKmh, 0.01);

        // the notification follows the stats within the same tick
        String text = "";
        // Polls for up to about five seconds until notification 1314 shows 20 s.
        for (int i = 0; i < 500 && !text.startsWith("00:00:20"); i++, Thread.sleep(10))
            text = shadowOf(service.notificationHelper.notificationManager).getNotification(1314).extras.getCharSequence("android.text").toString();
        // 0.222km is the two legs of about 111 m each.
        assertTrue(text, text.startsWith("00:00:20 , 0.222km , "));
    }

    @Test
    public void pausedTimeAndFixesAreLeftOut() throws Exception {
        fix(service, 30.000, 10f, 1);
        fix(service, 30.001, 20f, 10);
        float distance = stats.totalDistance;

        // the pause button: paused state, and the service told to stop the GPS
        service.appSettings.paused = true;
        service.onStartCommand(new Intent().putExtra("turn_on_gps", false), 0, 2);
        tick(service, 1);
        // A 30 s gap and a fix 0.004 degree further on while paused; none of it may reach the
        // totals.
        fix(service, 30.005, 30f, 30);
        assertEquals(distance, stats.totalDistance, 0);
        // Duration stays at the 10 s recorded before the pause.
        assertEquals(10000L, stats.duration);
        assertEquals(2, stats.segments.size());

        // the start button: recording again; the pause from its first tick on is not counted
        service.appSettings.paused = false;
        service.onStartCommand(new Intent().putExtra("turn_on_gps", true), 0, 3);
        // Back at the earlier latitude with speed 0, one second later: duration grows by 1 s to 11
        // s, and the 30 m/s from the pause does not raise the maximum.
        fix(service, 30.001, 0f, 1);
        assertEquals(11000L, stats.duration);
        assertEquals(20f, stats.maxSpeed, 0);
    }
}
