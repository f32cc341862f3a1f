/*
 * Robolectric tests that restore a demo GPX track into a fresh database and open RouteActivity on
 * it with the Google (0) or Baidu (1) map provider. They check the drawn route, the speed and
 * altitude charts, timed playback, sharing by upload and the Excel export. The @Before step clears
 * FileProvider's root cache and rebuilds the database singleton, so each test starts from the same
 * restored track, which the tests open as id 1. open waits for the map fragment to enable itself
 * before any assertion runs, and export polls for the intent that the export starts.
 */
package luo.speedometergps;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.backup.DatabaseManager;
import app.backup.TrackBackup;
import app.backup.TrackDao;
import app.backup.TrackDatabaseHelper;
import app.track.FileUtils;
import jxl.Sheet;
import jxl.Workbook;
import luo.app.App;
import luo.speedometergpspro.R;
import server.ShareServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A saved track (the demo drive, restored as the app restores it) replayed on either map. */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    @Before
    public void restoreDemoTrack() throws Exception {
        // FileProvider keeps the roots of an earlier test's storage in a static cache
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection opens it; clearing its map makes the next lookup
        // build its roots from this test's storage.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        App app = (App) RuntimeEnvironment.getApplication();
        // The database singleton outlives the test's application: open this one's database.
        DatabaseManager.instance = null;
        // A fresh helper for the "my_track" database, bound to this test's application, becomes
        // the instance that later openDatabase calls use.
        DatabaseManager.initializeInstance(new TrackDatabaseHelper(app, "my_track"));
        // Mounted external storage with registered free space lets the asset copy and the GPX
        // restore write there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // The demo GPX asset is copied into a "demo" folder in the external cache, which is the
        // source folder for the restore below.
        String demo = FileUtils.getExternalCacheDir(app) + "demo";
        FileUtils.copyAsset(app, demo, "demo", "2016-07-30_12-49-37.gpx", true);
        // The restore writes its GPX copies into the app data folder's app and gpx subfolders,
        // both named from string resources.
        String gpx = FileUtils.getAppDataDir(app) + app.getString(R.string.app_folder) + File.separator + app.getString(R.string.gpx_folder);
        // The listener ignores every progress callback; the test needs only the restored rows and
        // files.
        TrackBackup.restoreTracksFromGpx(demo, gpx, new TrackBackup.ProgressListener() {
            public void onStart() {}
            public void onItemsFinished(int position, int progress) {}
            public void onItemRestored(String path, int position, int progress) {}
            public void onTotal(int total) {}
            public void onComplete(int progress, int position) {}
        });
    }

    /**
     * Stores the map provider preference, starts RouteActivity for track 1 with the list's extras,
     * and returns once the map fragment has enabled itself. commit, not apply, writes the
     * preference synchronously, so the activity reads the new provider.
     */
    static RouteActivity open(int mapType) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_map_provider", mapType).commit();
        // the extras as the track details page sends them (Track.distance is a float)
        Intent intent = new Intent().putExtra("track_id", 1).putExtra("track_distance", 0.695f);
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, intent).setup().get();
        // Each pass sleeps so background loading can go on, then runs whatever was posted to the
        // main looper; the fragment's enabled flag is the signal this helper waits for.
        while (!activity.toggleState.isEnabled()) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void googleMapDrawsTheGpxRouteAndPlaysItBack() throws Exception {
        RouteActivity activity = open(0);
        app.map.RouteMapFragment route = (app.map.RouteMapFragment) activity.toggleState;
        // The 0.695f extra is shown with three decimals and a km suffix.
        assertEquals("0.695 km", ((TextView) activity.findViewById(R.id.tv_distance)).getText().toString());
        // the map area shows the map, not Play services' "won't run without Google Play services"
        ArrayList<View> playServicesError = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(playServicesError, "Google Play services", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(playServicesError.isEmpty());

        // Six points in the file: the drawn line, the end marker and the chart follow them.
        assertEquals(6, route.pointCount);
        // routeLineBlue holds all six points in file order, and the end marker sits on the last
        // one.
        List<LatLng> line = route.routeLineBlue.getPoints();
        assertEquals(6, line.size());
        assertEquals(new LatLng(51.5, -0.12), line.get(0));
        assertEquals(new LatLng(51.505, -0.115), route.endMarker.getPosition());
        // trackPoints carry cumulative metres, so the last point's 695 matches the 0.695 km shown
        // above.
        assertEquals(695.0f, route.trackPoints.get(5).distance, 0);
        assertEquals(6, route.speedDataSet.getEntryCount());
        // The chart plots speed in km/h: the fourth point's 13.9 m/s times 3.6 is 50.04.
        assertEquals(13.9f * 3.6f, route.speedDataSet.getEntryForIndex(3).getY(), 0.001f);
        assertEquals(23.0f, route.altitudeDataSet.getEntryForIndex(3).getY(), 0);

        // Play: the first step waits a second, then one point each 500 ms; "fast" makes it 300 ms.
        activity.findViewById(R.id.play_pause).performClick();
        // The first second of idling brings the marker onto the first point.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(line.get(0), route.vehicleMarker.getPosition());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(line.get(1), route.vehicleMarker.getPosition());
        // Fast shortens the interval only after the step already queued at 500 ms, so point 2
        // still takes 500 ms and point 3 then takes 300 ms.
        activity.findViewById(R.id.play_fast).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(line.get(2), route.vehicleMarker.getPosition());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(line.get(3), route.vehicleMarker.getPosition());
        // Two seconds cover points 4 and 5 at 300 ms each; at the end playback stops and playIndex
        // returns to 0.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(line.get(5), route.vehicleMarker.getPosition());
        assertEquals(false, route.playing);
        assertEquals(0, route.playIndex);
    }

    @Test
    public void menuShowsTheButtonsAndShareUploadsTheGpxOnce() throws Exception {
        // A local share server stores uploads in the cache's "shared" folder, and the share.server
        // property points the app at its URL.
        ShareServer server = new ShareServer(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared"));
        System.setProperty("share.server", server.url());
        try {
            RouteActivity activity = open(0);
            // Two idle seconds let the menu's buttons finish appearing before their visibility is
            // checked.
            activity.findViewById(R.id.menu).performClick();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.track_share).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.save_excel).getVisibility());

            activity.findViewById(R.id.track_share).performClick();
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
            String shareId = null;
            // Polls up to 200 times, 20 ms apart, for the share id that the upload stores on track
            // 1, and stops as soon as it is set.
            for (int i = 0; i < 200 && shareId == null; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
                shareId = new TrackDao().getShareUuid(db, "1");
            }
            DatabaseManager.getInstance().closeDatabase("test");
            // The server names the stored file after that share id.
            assertTrue(new File(server.folder, shareId + ".gpx").exists());
            // The share goes out as a chooser wrapping a send intent whose text links the gpx by
            // its share id.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("gpx=" + shareId));
        } finally {
            System.clearProperty("share.server");
            server.stop();
        }
    }

    /** Taps "save to Excel" and waits for the share intent that the export starts. */
    static Intent export(RouteActivity activity) throws InterruptedException {
        activity.findViewById(R.id.save_excel).performClick();
        Intent send = null;
        // Gives up after 200 polls of 20 ms each and then returns null.
        for (int i = 0; i < 200 && send == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            send = shadowOf(activity).getNextStartedActivity();
        }
        return send;
    }

    @Test
    public void googleMapExportSharesTheTrackDistanceInKm() throws Exception {
        RouteActivity activity = open(0);
        Intent send = export(activity);
        // The export text ends the distance line with a newline and gives the distance in km.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Distance:0.695 km\n"));
    }

    @Test
    public void baiduMapExportsTheRowsToXlsInMiles() throws Exception {
        // Unit 2 gives miles; it is written both to the preference and to the map manager that is
        // already running.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("mph_or_kmh", 2).commit();
        App.instance.getMapManager().setSpeedUnit(2);
        // Provider 1 opens the Baidu route fragment, which is a different class from the Google
        // one.
        RouteActivity activity = open(1);
        app.location.dialog.map.RouteMapFragment route = (app.location.dialog.map.RouteMapFragment) activity.toggleState;
        assertEquals(6, route.pointCount);

        export(activity);
        // The workbook sits in the external cache's GPX2EXCEL folder and is named after the
        // route's gpx file.
        File xls = new File(new File(FileUtils.getExternalCacheDir(activity), "GPX2EXCEL"), route.gpxFileName + ".xls");
        Sheet sheet = Workbook.getWorkbook(xls).getSheet(0);
        // jxl's getCell takes the column, then the row; row 10 carries "6" in its first column and
        // the converted values in columns 3 to 5.
        assertEquals("6", sheet.getCell(0, 10).getContents());
        assertTrue(sheet.getCell(3, 4).getContents().endsWith("(mph)"));
        // 50.04 km/h times 0.62137 gives about 31.09 mph.
        assertEquals(13.9f * 3.6f * 0.62137f, Float.parseFloat(sheet.getCell(3, 10).getContents()), 0.001f);
        // 0.695 km times 0.62137 is about 0.4319 miles.
        assertEquals(0.695f * 0.62137f, Float.parseFloat(sheet.getCell(4, 10).getContents()), 0.0001f);
        // Altitude goes to feet: 25 m times 3.28 is 82.
        assertEquals(25.0f * 3.28f, Float.parseFloat(sheet.getCell(5, 10).getContents()), 0.001f);
    }
}
