/*
 * Walks from the main drawer to the phone backup screen, backs up GPX files and a DB.xml into a
 * folder under Download, then restores from a folder picked in the folder chooser. Downloads is
 * registered under the MediaStore authority, so the backup's inserts land as real files under
 * external storage, where the test can list and compare them. The screen's pager holds backup as
 * page 0 and restore as page 1. Each page shows its progress as done/total in tv_file_count, which
 * await polls while idle pumps the main looper and gives background work real time.
 */
package luo.speedometergps;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.backup.DatabaseManager;
import app.track.FileUtils;
import app.ui.FolderBrowser;
import luo.speedometergpspro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer → Backup → Phone: back the tracks up into Download/..., then restore them from that folder. */
@RunWith(RobolectricTestRunner.class)
public class BackupPhoneTest {

    /** Test fixture for the phone's MediaStore downloads (none under Robolectric): an insert is a file at RELATIVE_PATH/DISPLAY_NAME. */
    public static class Downloads extends ContentProvider {
        /**
         * A file's index in this list is the id in its returned uri; entries are never removed.
         */
        final List<File> files = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues v) {
            // RELATIVE_PATH is joined to DISPLAY_NAME with no separator added, so the relative
            // path must end with one.
            files.add(new File(Environment.getExternalStorageDirectory(), v.getAsString(MediaStore.Downloads.RELATIVE_PATH) + v.getAsString(MediaStore.Downloads.DISPLAY_NAME)));
            // Ids are 0-based: the first insert gets id 0.
            return ContentUris.withAppendedId(uri, files.size() - 1);
        }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File f = files.get((int) ContentUris.parseId(uri));
            // The file is created on first open, together with its folders.
            f.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
        }
        /**
         * Queries, deletes and updates are not served: a query gets null, and deletes and updates
         * report 0 rows.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    String gpxFolder;
    BackupPhoneActivity phone;

    @Before
    public void openFromTheDrawer() {
        // Mounted external storage and the provider under MediaStore.AUTHORITY must be in place
        // before the backup writes to Download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Downloads.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Same GPX folder path the app uses, built from its app data dir and its folder names.
        gpxFolder = FileUtils.getAppDataDir(main) + main.getString(R.string.app_folder) + File.separator + main.getString(R.string.gpx_folder);
        // Selecting the drawer's backup entry starts BackupActivity, which is built from that
        // intent on the next line.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menu_item_backup));
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        backup.findViewById(R.id.phone_container).performClick();
        phone = Robolectric.buildActivity(BackupPhoneActivity.class, shadowOf(backup).getNextStartedActivity()).setup().get();
        idle();
    }

    @Test
    public void backedUpTracksComeBackIntoAnEmptyDatabase() throws Exception {
        // Two demo tracks in their year/month folders and a DB.xml beside them, giving three files
        // to back up.
        FileUtils.copyAsset(phone, gpxFolder + "/2016/07", "demo", "2016-07-30_12-49-37.gpx", true);
        FileUtils.copyAsset(phone, gpxFolder + "/2017/01", "demo", "2017-01-20_17-34-38.gpx", true);
        new FileWriter(gpxFolder + "/DB.xml").append("<database/>").close();

        Fragment backup = page(0);
        backup.getView().findViewById(R.id.ib_backup).performClick();
        // 3/3 counts both GPX files and DB.xml.
        await(backup, "3/3");
        // The backup's output is a folder inside this one; only one backup runs here, so the first
        // entry is taken.
        File[] sets = new File(Environment.getExternalStorageDirectory(), "Download/com.example.tracks").listFiles();
        File set = sets[0];
        assertTrue(new File(set, "DB.xml").exists());
        // Equal lengths show that the file was copied whole, keeping its year/month path.
        assertEquals(new File(gpxFolder, "2017/01/2017-01-20_17-34-38.gpx").length(), new File(set, "2017/01/2017-01-20_17-34-38.gpx").length());
        assertTrue(new File(set, "2016/07/2016-07-30_12-49-37.gpx").exists());

        // Both the files and the track rows are removed, so the restore has to rebuild each of
        // them.
        FileUtils.deleteTree(new File(gpxFolder));
        DatabaseManager.getInstance().openDatabase("test").delete("track", null, null);
        restoreFrom("Download", "com.example.tracks", set.getName());
        // 2/2 on restore, one per track file.
        await(page(1), "2/2");

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
        Cursor c = db.rawQuery("select start_time, vehicle, title from track order by start_time", null);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        // vehicle and title come from inside the demo GPX file.
        assertEquals("2016-07-30 12:49:37 car Demo drive", c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        c.close();
        assertTrue(new File(gpxFolder, "2017/01/2017-01-20_17-34-38.gpx").exists());
    }

    @Test
    public void anEmptyFolderIsReportedAsNothingRestored() {
        new File(Environment.getExternalStorageDirectory(), "Empty").mkdirs();
        // Picked straight from the top of external storage: a folder with no files.
        restoreFrom("Empty");
        // 0/0 means nothing was found and nothing was restored.
        await(page(1), "0/0");
        assertEquals(0, DatabaseManager.getInstance().openDatabase("test").rawQuery("select * from track", null).getCount());
    }

    Fragment page(int i) {
        // Page 0 is backup and page 1 is restore in the adapter's fragments list.
        return ((BackupPhoneActivity.PhonePagerAdapter) ((ViewPager) phone.findViewById(R.id.view_pager)).getAdapter()).fragments.get(i);
    }

    /** Taps restore, walks the folder chooser down the given folders and confirms. */
    void restoreFrom(String... folders) {
        idle();
        page(1).getView().findViewById(R.id.ib_backup).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        for (String folder : folders) {
            // Each name is clicked at its position in the chooser's current list; a missing name
            // gives index -1.
            shadowOf(chooser).clickOnItem(((FolderBrowser.FolderAdapter) chooser.getListView().getAdapter()).items.indexOf(folder));
        }
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    void await(Fragment page, String count) {
        TextView view = page.getView().findViewById(R.id.tv_file_count);
        // Up to 100 rounds of 600 ms of shadow time, about 60 s on the looper clock.
        for (int i = 0; i < 100 && !count.equals(view.getText().toString()); i++) {
            idle();
        }
        assertEquals(count, view.getText().toString());
    }

    static void idle() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The real sleep lets background threads progress; an interruption only ends that sleep
        // early.
        try { Thread.sleep(20); } catch (InterruptedException e) { }
    }
}
