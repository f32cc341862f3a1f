/*
 * Robolectric tests of TrackBackup restore. The first writes one GPX file with metadata and one
 * text file, restores them into a destination folder, and checks that the file lands under
 * year/month with the normalised name and that the track row gets the default vehicle and title
 * and converted units. The second feeds a truncated DB.xml to readFromXml and expects a
 * SAXException with no transaction left open.
 */
package app.backup;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import org.xml.sax.SAXException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** A folder of GPX files without DB.xml gives the tracks from their metadata; a broken DB.xml commits nothing. */
@RunWith(RobolectricTestRunner.class)
public class TrackBackupTest {

    @Test
    public void gpxAloneGivesTheTrackWithDefaultVehicleAndTitle() throws Exception {
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old/phone");
        File dst = new File(RuntimeEnvironment.getApplication().getFilesDir(), "GPX");
        src.mkdirs();
        new FileWriter(new File(src, "a.gpx")).append("<?xml version=\"1.0\"?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\"><metadata>"
                + "<starttime>2021-03-04 05:06:07</starttime><endtime>2021-03-04 05:16:07</endtime><distance>2500</distance>"
                + "<duration>00:10:00</duration><maxspeed>10</maxspeed><avgspeed>5</avgspeed></metadata></gpx>").close();
        // A non-GPX file must be skipped, which onTotal checks by expecting a count of one.
        new FileWriter(new File(src, "notes.txt")).append("not a track").close();

        TrackBackup.restoreTracksFromGpx(src.getPath(), dst.getPath(), new TrackBackup.ProgressListener() {
            public void onStart() { }
            public void onTotal(int count) { assertEquals(1, count); }
            public void onItemRestored(String fileName, int total, int restored) { }
            public void onItemsFinished(int total, int restored) { }
            public void onComplete(int total, int restored) { }
        });

        assertTrue(new File(dst, "2021/03/2021-03-04_05-06-07.gpx").exists());
        Cursor c = DatabaseManager.getInstance().openDatabase("test").rawQuery("select vehicle, title, distance, max_speed, avg_speed from track", null);
        c.moveToFirst();
        // No vehicle is given in the metadata, so car is expected as the default.
        assertEquals("car", c.getString(0));
        // With no title in the metadata, the start time becomes the title.
        assertEquals("2021-03-04 05:06:07", c.getString(1));
        // A distance of 2500 in the metadata is stored as 2.5, i.e. divided by 1000.
        assertEquals(2.5, c.getDouble(2), 1e-6);
        // maxspeed 10 becomes 36, i.e. multiplied by 3.6; the same factor turns avgspeed 5 into
        // 18.
        assertEquals(36, c.getDouble(3), 1e-4);
        assertEquals(18, c.getDouble(4), 1e-4);
        c.close();
    }

    @Test
    public void aTruncatedDbXmlLeavesNoTransactionOpen() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken");
        dir.mkdirs();
        new FileWriter(new File(dir, "DB.xml")).append("<?xml version=\"1.0\"?><database><track><vehicle>car</vehicle>").close();
        try {
            TrackBackup.readFromXml(dir.getPath(), dir.getPath(), false);
            fail();
        } catch (SAXException expected) {
        }
        // No open transaction after the parse failure shows the partial track was not left
        // pending.
        assertFalse(DatabaseManager.getInstance().openDatabase("test").inTransaction());
        DatabaseManager.getInstance().closeDatabase("test");
    }
}
