/*
 * Robolectric tests of the track database. The first resets DatabaseManager's singleton, inserts a
 * row using the schema's own column names, stores a share UUID through TrackDao, reads the Track
 * back field by field, and checks that a deleted id gives null. The second builds a version-3
 * database by hand, opens it through TrackDatabaseHelper so the upgrade runs, and checks that row
 * 3 keeps its id and gets its start time as title.
 */
package app.backup;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackDaoTest {

    @Test
    public void trackIsStoredReadBackAndDeleted() {
        // The static instance is cleared before initializeInstance, so this test uses its own
        // helper on "my_track".
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new TrackDatabaseHelper(RuntimeEnvironment.getApplication(), "my_track"));
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
        ContentValues cv = new ContentValues();
        cv.put("vehicle", "bike");
        cv.put("start_time", "2020-01-02 03:04:05");
        // time_elapased and start_lantitude are the schema's spellings; the asserts below read
        // them as timeElapsed and startLatitude.
        cv.put("time_elapased", "00:10:00");
        cv.put("distance", 1.5f);
        cv.put("title", "Ride");
        cv.put("start_lantitude", 30.5);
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
        assertNull(dao.getTrackRecord(db, id));
        DatabaseManager.getInstance().closeDatabase("test");
    }

    @Test
    public void upgradeFromVersion3KeepsTrackIdsThatShareLinksPointTo() {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("v3_track");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table track(_id INTEGER not null primary key autoincrement,vehicle varchar(5),"
                + "start_time varchar(19),end_time varchar(19),time_elapased varchar(9),avg_speed float,max_speed float,"
                + "distance float,start_lantitude double,start_longitude double,end_lantitude double,end_longitude double,description text)");
        // Only _id and start_time are set, so the title checked later can come only from the
        // upgrade.
        old.execSQL("insert into track(_id, start_time) values(3, '2020-01-02 03:04:05')");
        // Version 3 is below the helper's version, so opening the database runs its upgrade path.
        old.setVersion(3);
        old.close();

        SQLiteDatabase db = new TrackDatabaseHelper(RuntimeEnvironment.getApplication(), "v3_track").getWritableDatabase();
        // A title equal to the start time shows that the upgrade kept id 3 and filled in the
        // missing title.
        assertEquals("2020-01-02 03:04:05", new TrackDao().getTrackRecord(db, "3").title);
        db.close();
    }
}
