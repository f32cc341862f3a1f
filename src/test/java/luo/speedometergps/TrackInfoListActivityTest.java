/*
 * Fills the track table directly, then checks how the track list groups, totals and opens those
 * rows. The @Before method rebinds the DatabaseManager singleton for each test. insertTrack writes
 * rows through that singleton. openList waits, through waitFor, until the adapter holds its
 * tracks, and then lays the list out so its rows exist as child views. The tests read the
 * adapter's sections and totals, and the views the RecyclerView creates from them.
 */
package luo.speedometergps;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.backup.DatabaseManager;
import app.backup.TrackDatabaseHelper;
import app.util.ClickFilter;
import luo.app.App;
import luo.speedometergpspro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The saved tracks as the drawer's track list shows them, and a tap into their details. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoListActivityTest {

    @Before
    public void emptyDatabase() {
        // Clearing the singleton lets initializeInstance take a helper bound to this test's
        // application, so each test starts from the tracks it inserts itself.
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new TrackDatabaseHelper(RuntimeEnvironment.getApplication(), "my_track"));
        // each test's clock starts anew; a tap from the last test must not count as a double tap
        ClickFilter.lastClickTime = -ClickFilter.MIN_INTERVAL;
    }

    static long insertTrack(String startTime, float distanceKm, String title) {
        // Opened and closed under the same "test" name; returns the new row id, or -1 if SQLite
        // refused the row.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
        ContentValues cv = new ContentValues();
        cv.put("vehicle", "car");
        cv.put("start_time", startTime);
        cv.put("end_time", startTime);
        cv.put("time_elapased", "00:10:00");
        cv.put("distance", distanceKm);
        cv.put("title", title);
        long id = db.insert("track", null, cv);
        DatabaseManager.getInstance().closeDatabase("test");
        return id;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 10 ms sleep, about five seconds, and idles the main
        // looper each round so results posted to it are delivered; the final assert fails the test
        // if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static TrackInfoListActivity openList() throws InterruptedException {
        TrackInfoListActivity list = Robolectric.buildActivity(TrackInfoListActivity.class).setup().get();
        waitFor(() -> list.adapter != null && list.adapter.tracks != null);
        RecyclerView view = (RecyclerView) list.pinnedListFragment.getView();
        // Without a measure and layout pass the RecyclerView has no child rows and getChildAt
        // returns null; 360×2000 leaves room for every row these tests insert.
        view.measure(0, 0);
        view.layout(0, 0, 360, 2000);
        return list;
    }

    @Test
    public void drawerOpensTheTrackListAfterTheStoragePermission() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.menu_item_track_info, 0);
        assertArrayEquals(MainActivity.storagePermissions, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The first tap only asks for storage access; the intent it records is consumed, so the
        // read after granting sees only the track list's intent.
        shadowOf(main).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.storagePermissions);
        // A result of 0 is PackageManager.PERMISSION_GRANTED, so the activity goes on to open the
        // list.
        main.onRequestPermissionsResult(0, MainActivity.storagePermissions, new int[]{0});
        assertEquals(TrackInfoListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tracksAreGroupedByDayWithTotalsInTheChosenUnit() throws Exception {
        // Unit 2 shows distances in miles: the 5 + 20 km of 2020-01-03 give about 15.534 miles,
        // and all 35 km give 21.748.
        App.instance.getMapManager().setSpeedUnit(2);
        insertTrack("2020-01-02 08:00:00", 10f, "Morning");
        insertTrack("2020-01-03 09:00:00", 5f, "Early");
        insertTrack("2020-01-03 18:30:00", 20f, "Late");
        TrackInfoListActivity list = openList();

        assertEquals(2, list.adapter.sections.size());
        // Sections come newest day first, so 2020-01-03 is at index 0 and holds its two tracks.
        assertEquals("2020-01-03", list.adapter.sections.get(0).date);
        assertEquals(2, list.adapter.sections.get(0).count);
        assertEquals(15.534, list.adapter.sections.get(0).totalDistance, 0.001);
        assertEquals(21.748, list.adapter.totalDistance, 0.001);
        RecyclerView view = (RecyclerView) list.pinnedListFragment.getView();
        // Child 0 is the total row, shown above the day sections.
        TextView all = view.getChildAt(0).findViewById(R.id.tv_track_distance);
        assertEquals("21.748 mile", all.getText().toString());
    }

    @Test
    public void tappingATrackOpensItsPageInTheDetails() throws Exception {
        insertTrack("2020-01-02 08:00:00", 10f, "Older");
        insertTrack("2020-01-03 09:00:00", 5f, "Newer");
        TrackInfoListActivity list = openList();
        RecyclerView view = (RecyclerView) list.pinnedListFragment.getView();
        // rows: count, day 2020-01-03, "Newer", day 2020-01-02, "Older"
        view.getChildAt(4).performClick();

        Intent next = shadowOf(list).getNextStartedActivity();
        TrackInfoDetailActivity detail = Robolectric.buildActivity(TrackInfoDetailActivity.class, next).setup().get();
        // "Older" is on the earlier day, so the detail pager opens on page 1, and entry 1 of the
        // map manager's tracks is that track.
        assertEquals(1, detail.dayPager.getCurrentItem());
        assertEquals("Older", App.instance.getMapManager().tracks.get(detail.dayPager.getCurrentItem()).title);
    }

    @Test
    public void rotatedListKeepsOneFragmentShowingTheTracks() throws Exception {
        insertTrack("2020-01-02 08:00:00", 10f, "Kept");
        ActivityController<TrackInfoListActivity> controller = Robolectric.buildActivity(TrackInfoListActivity.class).setup();
        // Rebuilds the activity as a rotation would; a second PinnedListFragment, or a list view
        // holding another adapter, fails the asserts below.
        controller.recreate();
        TrackInfoListActivity list = controller.get();
        waitFor(() -> list.adapter != null && list.adapter.tracks != null);
        assertEquals(1, list.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TrackInfoListActivity.PinnedListFragment).count());
        assertEquals(list.adapter, ((RecyclerView) list.pinnedListFragment.getView()).getAdapter());
        assertEquals("Kept", list.adapter.tracks.get(0).title);
    }
}
