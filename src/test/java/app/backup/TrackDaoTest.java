package app.backup;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackDaoTest {

    @Test
    public void trackIsStoredReadBackAndDeleted() {
        // Clears a manager left by an earlier test in the same JVM, so this test works on its own
        // helper.
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance2(new TrackDatabaseHelper(RuntimeEnvironment.getApplication(), "my_track"));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
        ContentValues cv = new ContentValues();
        cv.put("vehicle", "bike");
        cv.put("start_time", "2020-01-02 03:04:05");
        cv.put("time_elapased", "00:10:00");
        cv.put("distance", 1.5f);
        cv.put("title", "Ride");
        cv.put("start_lantitude", 30.5);
        // The row id from insert is kept as a string, the form the DAO methods take; insert
        // returns -1 if the row could not be written.
        String id = String.valueOf(db.insert("track", null, cv));
        TrackDao dao = new TrackDao();
        dao.insertShareUuid(db, id, "uuid-1");

        Track track = dao.getTrackRecord(db, id);
        assertEquals(id, String.valueOf(track.id));
        assertEquals("bike", track.vehicle);
        assertEquals("00:10:00", track.timeElapsed);
        assertEquals("Ride", track.title);
        assertEquals(30.5, track.startLatitude, 0);
        assertEquals("uuid-1", dao.getShareUuid(db, id));

        db.delete("track", "_id=?", new String[]{id});
        // Once the row is gone the DAO returns null, not an empty Track.
        assertNull(dao.getTrackRecord(db, id));
        // Closed with the same tag it was opened with.
        DatabaseManager.getInstance().closeDatabase("test");
    }
}
