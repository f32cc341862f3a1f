/*
 * Robolectric tests that reach TrackInfoDetailActivity from the track list. They check editing the
 * title and category, deleting a track with its GPX file, geocoding the start and end addresses,
 * uploading the GPX after a code scan, emailing it, and the small two-point map under either
 * provider. Setup empties the database, selects the Baidu provider, starts a local geocode server
 * named by a system property and inserts one track; teardown stops the server and clears the
 * property. detailController opens the list, taps the track and waits past the click filter;
 * shownPage and page find the pager's TrackInfoFragment and lay out its rows, and column reads a
 * stored value back.
 */
package luo.speedometergps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.Marker;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.backup.DatabaseManager;
import app.backup.TrackDao;
import app.backup2.TrackInfoFragment;
import app.http2.HttpClient;
import app.location.dialog.map.BaiduMapFragment;
import app.map.TwoPointMapFragment;
import app.utils.AppHelper;
import luo.app.App;
import luo.speedometergpspro.R;
import server.GeocodeServer;
import device.GoogleMapRenderer;
import server.ShareServer;

import static luo.speedometergps.TrackInfoListActivityTest.insertTrack;
import static luo.speedometergps.TrackInfoListActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A track's page, reached from the track list: edit, delete, addresses and share by upload. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoDetailActivityTest {
    /**
     * The track's start time; the GPX path used by the delete, scan and email tests is derived
     * from it.
     */
    static final String START = "2020-01-02 08:00:00";
    GeocodeServer geocoder;
    /**
     * Row id of the inserted track, used to read its share id.
     */
    long id;

    @Before
    public void oneTrack() throws Exception {
        // Reuses the list test's cleanup, so only the track inserted below exists.
        new TrackInfoListActivityTest().emptyDatabase();
        // the Baidu map, unless a test chooses Google
        App.instance.getMapManager().setMapProvider(1);
        // The property carries the local geocoder's URL to the app.
        geocoder = new GeocodeServer();
        System.setProperty("geocoder.server", geocoder.url());
        // One track with distance 10 and title "Ride", which the email test expects as its
        // subject.
        id = insertTrack(START, 10f, "Ride");
    }

    @After
    public void stopServers() {
        geocoder.stop();
        System.clearProperty("geocoder.server");
    }

    TrackInfoDetailActivity openDetail() throws Exception {
        return detailController().get();
    }

    ActivityController<TrackInfoDetailActivity> detailController() throws Exception {
        TrackInfoListActivity list = TrackInfoListActivityTest.openList();
        ((RecyclerView) list.pinnedListFragment.getView()).getChildAt(2).performClick();
        // The list starts the detail activity; its intent is taken and used to build the activity
        // under test.
        Intent next = shadowOf(list).getNextStartedActivity();
        ActivityController<TrackInfoDetailActivity> detail = Robolectric.buildActivity(TrackInfoDetailActivity.class, next).setup();
        // a user's next tap comes later than the click filter's half second
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return detail;
    }

    /**
     * Returns the first TrackInfoFragment in the activity's fragment manager, and fails with "no
     * page" if none is attached.
     */
    static TrackInfoFragment shownPage(TrackInfoDetailActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof TrackInfoFragment) {
                return (TrackInfoFragment) f;
            }
        }
        throw new AssertionError("no page");
    }

    static RecyclerView page(TrackInfoDetailActivity detail) {
        RecyclerView rows = (RecyclerView) shownPage(detail).getView();
        // A fixed 360 by 4000 pixel layout gives the RecyclerView child rows to click and search;
        // without a layout pass it has no children.
        rows.measure(0, 0);
        rows.layout(0, 0, 360, 4000);
        return rows;
    }

    /**
     * Reads one column from the first row of track, or null when the table is empty, which is how
     * the delete test sees the row gone. It opens and closes the database through the shared
     * manager under the "test" tag.
     */
    static String column(String column) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
        android.database.Cursor c = db.query("track", new String[]{column}, null, null, null, null, null);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        DatabaseManager.getInstance().closeDatabase("test");
        return value;
    }

    @Test
    public void editedTitleReachesTheDatabase() throws Exception {
        TrackInfoDetailActivity detail = openDetail();
        TrackInfoFragment fragment = shownPage(detail);
        // Row 2 opens the title sheet in the page's child fragment manager, tagged "dialog".
        page(detail).getChildAt(2).performClick();
        waitFor(() -> fragment.getChildFragmentManager().findFragmentByTag("dialog") != null);
        View sheet = ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("dialog")).getView();
        ((TextView) sheet.findViewById(R.id.title)).setText("  Commute ");
        // Saving stores the title trimmed, so "  Commute " arrives as "Commute".
        sheet.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "Commute".equals(column("title")));
    }

    @Test
    public void aCategorySheetRestoredAfterRotationStillStoresItsChoice() throws Exception {
        ActivityController<TrackInfoDetailActivity> controller = detailController();
        // Row 3 opens the category sheet.
        page(controller.get()).getChildAt(3).performClick();
        waitFor(() -> shownPage(controller.get()).getChildFragmentManager().findFragmentByTag("dialog") != null);
        // recreate destroys the activity, so the page and its sheet are looked up again in the new
        // one.
        controller.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View sheet = ((DialogFragment) shownPage(controller.get()).getChildFragmentManager().findFragmentByTag("dialog")).getView();
        // The restored sheet's bike button must still store vehicle "bike".
        sheet.findViewById(R.id.ib_bike).performClick();
        waitFor(() -> "bike".equals(column("vehicle")));
    }

    @Test
    public void deleteRemovesTheRowAndItsGpxFile() throws Exception {
        // A GPX file at the track's path gives the delete something to remove.
        File gpx = new File(AppHelper.getTrackFilePath(RuntimeEnvironment.getApplication(), START));
        gpx.getParentFile().mkdirs();
        Files.write(gpx.toPath(), "<gpx/>".getBytes());
        TrackInfoDetailActivity detail = openDetail();
        // The trash icon asks for confirmation in a sheet on the activity's own fragment manager.
        detail.findViewById(R.id.iv_trash).performClick();
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.bt_dialog_ok).performClick();
        // Waits until the row has gone and the activity is finishing; only then is the file's
        // absence checked.
        waitFor(() -> column("_id") == null && detail.isFinishing());
        assertFalse(gpx.exists());
    }

    @Test
    public void addressesComeBackFromTheGeocoderUnderEitherMap() throws Exception {
        // Two places the local geocoder answers for, near the start and end coordinates set below.
        geocoder.addPlace(48.858, 2.294, "Champ de Mars", "Paris", "France");
        geocoder.addPlace(51.5, -0.12, "Westminster", "London", "UK");
        // Google (the platform geocoder) and Baidu (the web service)
        for (int mapType : new int[]{0, 1}) {
            App.instance.getMapManager().setMapProvider(mapType);
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
            // Both addresses are reset to null on each pass, so the page geocodes them again under
            // the current provider.
            db.execSQL("update track set start_lantitude=48.8584, start_longitude=2.2945, end_lantitude=51.5, end_longitude=-0.12, start_address=null, end_address=null");
            DatabaseManager.getInstance().closeDatabase("test");
            TrackInfoDetailActivity detail = openDetail();
            TextView addressA = page(detail).findViewById(R.id.tv_address_a);
            TextView addressB = page(detail).findViewById(R.id.tv_address_b);
            // Waits for both lookups; the text view shows the three parts on separate lines.
            waitFor(() -> addressA.getText().toString().startsWith("Champ de Mars") && addressB.getText().toString().startsWith("Westminster"));
            assertEquals("Champ de Mars\nParis\nFrance", addressA.getText().toString());
            // The database keeps the address as HTML: the first part in a black font tag, then the
            // rest joined by br tags.
            assertEquals("<font color=\"black\">Champ de Mars</font><br>Paris<br>France", column("start_address"));
            assertEquals("<font color=\"black\">Westminster</font><br>London<br>UK", column("end_address"));
        }
    }

    @Test
    public void scannedCodeUploadsTheGpxAndKeepsTheShareId() throws Exception {
        // A share server over a temporary folder, addressed through the share.server property.
        ShareServer share = new ShareServer(Files.createTempDirectory("share").toFile());
        System.setProperty("share.server", share.url());
        // The static client field is cleared after the property is set.
        HttpClient.instance = null;
        File gpx = new File(AppHelper.getTrackFilePath(RuntimeEnvironment.getApplication(), START));
        gpx.getParentFile().mkdirs();
        Files.write(gpx.toPath(), "<gpx>ride</gpx>".getBytes());
        // With camera permission granted, the scan icon starts CaptureActivity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try {
            TrackInfoDetailActivity detail = openDetail();
            detail.findViewById(R.id.iv_scan).performClick();
            Intent scan = shadowOf(detail).getNextStartedActivity();
            assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
            // The scanned text, handed back as the capture's result extra.
            String code = "3992EAA84C5CC5FB5253A627D329BF5A" + "0123456789";
            Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan.putExtra("result", code)).setup().get();
            // The capture screen's result code and intent go back to the detail activity as its
            // activity result.
            shadowOf(detail).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

            String[] shareId = new String[1];
            // Polls until the upload has stored a share id for this track.
            waitFor(() -> {
                SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
                shareId[0] = new TrackDao().getShareUuid(db, String.valueOf(id));
                DatabaseManager.getInstance().closeDatabase("test");
                return shareId[0] != null;
            });
            // The server's file, named by that id, holds exactly the local GPX bytes.
            assertArrayEquals(Files.readAllBytes(gpx.toPath()), Files.readAllBytes(new File(share.folder, shareId[0] + ".gpx").toPath()));

            // a second scan sends only the kept share id; the server knows it and stores nothing new
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            detail.findViewById(R.id.iv_scan).performClick();
            // A second result with the same code is fed straight to the activity.
            shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
            // One toast is shown per upload, and the second must also report success.
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertEquals(detail.getString(R.string.upload_successful), ShadowToast.getTextOfLatestToast());
            // The folder still holds only the file from the first upload.
            assertEquals(1, share.folder.list().length);
        } finally {
            // Stops the server and clears its property even when an assertion fails.
            share.stop();
            System.clearProperty("share.server");
        }
    }

    @Test
    public void emailAttachesTheGpxFileThroughTheFileProvider() throws Exception {
        // FileProvider keeps the roots of an earlier test's storage in a static cache
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // Clearing the cache makes the provider build its roots from this test's storage, so the
        // gpx file below resolves.
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        File gpx = new File(AppHelper.getTrackFilePath(RuntimeEnvironment.getApplication(), START));
        gpx.getParentFile().mkdirs();
        Files.write(gpx.toPath(), "<gpx/>".getBytes());
        TrackInfoDetailActivity detail = openDetail();
        detail.findViewById(R.id.iv_email).performClick();
        // The email icon starts a send intent directly, with no chooser.
        Intent send = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Ride", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is a content URI under the app's FileProvider authority, not a file path.
        assertEquals("luo.speedometergpspro.provider", stream.getAuthority());
        // The path ends in year and month folders and a file name built from START.
        assertTrue(stream.getPath().endsWith("/2020/01/2020-01-02_08-00-00.gpx"));
    }

    /** The route row's A/B map, once the row is shown and the page has laid out again after the map came. */
    static <T extends Fragment> T miniMap(Class<T> type) throws Exception {
        // Sets both ends and both addresses before the page is opened.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
        db.execSQL("update track set start_lantitude=39.9, start_longitude=116.4, end_lantitude=39.95, end_longitude=116.45, start_address='A', end_address='B'");
        DatabaseManager.getInstance().closeDatabase("test");
        // A new test object opens the page because this helper is static.
        TrackInfoDetailActivity detail = new TrackInfoDetailActivityTest().openDetail();
        RecyclerView rows = (RecyclerView) shownPage(detail).getView();
        // Scrolling to position 6 brings the route row on screen, so its map fragment is added.
        rows.scrollToPosition(6);
        ShadowLooper.idleMainLooper();
        // A second layout pass after the map fragment has arrived gives the map its size.
        rows.requestLayout();
        ShadowLooper.idleMainLooper();
        // Searches the page's child fragment manager, and fails with "no map" if no fragment of
        // the type is there.
        for (Fragment f : shownPage(detail).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no map");
    }

    @Test
    public void googleMiniMapMarksAndFramesTheTrackEnds() throws Exception {
        // Provider 0 selects the Google mini map.
        App.instance.getMapManager().setMapProvider(0);
        TwoPointMapFragment map = miniMap(TwoPointMapFragment.class);
        // GoogleMapRenderer.last records the markers and camera moves of the most recently drawn
        // map.
        GoogleMapRenderer renderer = GoogleMapRenderer.last;
        // The first marker is the start and the second is the end.
        assertEquals(new LatLng(39.9, 116.4), GoogleMapRenderer.of(renderer.markers.get(0)).values.get("Position"));
        assertEquals(new LatLng(39.95, 116.45), GoogleMapRenderer.of(renderer.markers.get(1)).values.get("Position"));
        // The last camera move frames both ends, with the start as south-west and the end as
        // north-east.
        LatLngBounds framed = (LatLngBounds) renderer.cameraMoves.get(renderer.cameraMoves.size() - 1);
        assertEquals(new LatLngBounds(new LatLng(39.9, 116.4), new LatLng(39.95, 116.45)), framed);
    }

    @Test
    public void baiduMiniMapMarksAndFramesTheTrackEnds() throws Exception {
        // The Baidu provider comes from setup.
        BaiduMapFragment map = miniMap(BaiduMapFragment.class);
        // the map fills the row's map area (it had no height under the route image before)
        assertEquals(200, map.mapView.getHeight());
        // GPS ends drawn in BD-09, about 0.008 degrees north-east of where they were taken
        assertEquals(39.9, ((Marker) map.baiduMap.overlays.get(0)).position.latitude, 0.01);
        // The end marker's longitude gets a 0.02 tolerance, twice the 0.01 allowed for the start's
        // latitude.
        assertEquals(116.45, ((Marker) map.baiduMap.overlays.get(1)).position.longitude, 0.02);
        // endPoint holds the converted end, at the same position as its marker.
        assertEquals(map.endPoint, ((Marker) map.baiduMap.overlays.get(1)).position);
        // The camera centres exactly on the bounds' centre and is zoomed in past level 10.
        assertEquals(map.bounds.getCenter().latitude, map.baiduMap.mapStatus.target.latitude, 0);
        assertTrue(map.baiduMap.mapStatus.zoom > 10);
    }
}
