/*
 * Drives the Drive backup and restore screens end to end against a local DriveServer, which the
 * app reaches through the drive.server system property. Each test starts from a fresh server and a
 * fresh database singleton, both set up in signIn. It writes GPX tracks with record, taps a page
 * with press, and reads the counts in the finish dialog. press and waitFor pump the main looper
 * until a page shows its finished mark or a toast appears, so the dialog and toast checks run only
 * after the work has ended. The server's files and contents lists are then checked for folders and
 * uploads.
 */
package app.backup2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.backup.DatabaseManager;
import app.backup.TrackDatabaseHelper;
import app.track.FileUtils;
import app.track.GpxWriter;
import app.track.TrackPoint;
import app.track.TrackSummary;
import app.utils.AppHelper;
import luo.speedometergps.BackupActivity;
import luo.speedometergps.BackupGoogleDriveActivity;
import luo.speedometergpspro.R;
import server.DriveServer;
import server.LocalSignIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Backup of recorded tracks to Drive and their restore, through the local Drive server. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveBackupTest {
    /**
     * Server the app talks to during a test; stopped in stop, or earlier when a test needs Drive
     * to be unreachable.
     */
    DriveServer drive;
    /**
     * Drive backup activity reached through the sign-in in signIn; its fragments are the pages
     * press taps, and it is the context for every file path.
     */
    BackupGoogleDriveActivity drivePages;

    @Before
    public void signIn() throws Exception {
        drive = new DriveServer();
        // Set before the backup screens are built, so the app is pointed at this server from its
        // first request.
        System.setProperty("drive.server", drive.url());
        // Cleared so that this test uses the database helper initialised on the next line, not one
        // left by an earlier test.
        DatabaseManager.instance = null;
        DatabaseManager.initializeInstance(new TrackDatabaseHelper(RuntimeEnvironment.getApplication(), "my_track"));
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // Tapping the Drive entry starts a sign-in activity for a result; the test answers it with
        // a successful local sign-in, after which BackupActivity starts the Drive activity that is
        // built next.
        backup.findViewById(R.id.google_drive_container).performClick();
        Intent signIn = shadowOf(backup).getNextStartedActivityForResult().intent;
        shadowOf(backup).receiveResult(signIn, Activity.RESULT_OK, LocalSignIn.signIn(backup, "driver@localhost"));
        drivePages = Robolectric.buildActivity(BackupGoogleDriveActivity.class, shadowOf(backup).getNextStartedActivity()).setup().get();
        // Lets the pages finish their start-up work before a test taps them.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stop() {
        drive.stop();
        // Both global settings are undone so the server address and the database do not leak into
        // the next test.
        System.clearProperty("drive.server");
        DatabaseManager.instance = null;
    }

    @Test
    public void backupCreatesTheFolderOnceAndRestoreBringsBackTheTracks() throws Exception {
        // Two tracks, so each count below is 2 and the uploads carry two names.
        record("2024-05-01 08:00:00", "Commute");
        record("2024-06-02 09:30:00", "Hills");
        press(BackupGoogleDriveFragment.class);
        // tv_file in the finish dialog holds the number of uploaded files.
        assertEquals("2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_file)).getText().toString());

        // Removing the local GPX files makes the restore fetch them from the server instead of
        // finding them in place.
        FileUtils.deleteTree(new File(gpxFolder()));
        press(RestoreGoogleDriveFragment.class);
        assertEquals("2", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_file)).getText().toString());
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
        // Ordered by start_time so the list compares in a fixed order.
        try (Cursor c = db.rawQuery("select start_time, title from track order by start_time", null)) {
            List<String> tracks = new ArrayList<>();
            while (c.moveToNext()) {
                tracks.add(c.getString(0) + " " + c.getString(1));
            }
            assertEquals(Arrays.asList("2024-05-01 08:00:00 Commute", "2024-06-02 09:30:00 Hills"), tracks);
        }

        // A second backup lets the folder check below show that the app reuses its folder rather
        // than creating another.
        press(BackupGoogleDriveFragment.class);
        List<String> folders = new ArrayList<>(), uploaded = new ArrayList<>();
        // Entries without parents are counted as folders; every other entry is an upload.
        for (Map<String, Object> file : drive.files) {
            (file.get("parents") == null ? folders : uploaded).add((String) file.get("name"));
        }
        assertEquals(Arrays.asList("demo.tripmeter"), folders);
        // Upload names are built from the start time, with an underscore between date and time and
        // the colons turned into dashes; only the first two entries are checked.
        assertEquals(Arrays.asList("2024-05-01_08-00-00.gpx", "2024-06-02_09-30-00.gpx"), uploaded.subList(0, 2));
    }

    @Test
    public void unreachableDriveEndsTheBackupWithItsMessage() throws Exception {
        record("2024-05-01 08:00:00", "Commute");
        // Stopping the server before the press makes the app's first Drive request fail.
        drive.stop();
        press(BackupGoogleDriveFragment.class);
        // The toast carries the app's text for the failed folder lookup, and its appearance also
        // ends press's wait.
        assertEquals("0:Check network : queryFoldersByName", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedUploadIsNotCountedAsUploaded() throws Exception {
        // A file outside its year/month folder is listed but can't be read from the path the upload builds.
        File misplaced = new File(gpxFolder(), "2024/2024-05-01_08-00-00.gpx");
        misplaced.getParentFile().mkdirs();
        new GpxWriter(drivePages).writeGpx(misplaced, points(), summary("2024-05-01 08:00:00"), "car", "Lost");
        press(BackupGoogleDriveFragment.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // tv_database counts the files the backup listed, here just the misplaced one.
        assertEquals("1", ((TextView) dialog.findViewById(R.id.tv_database)).getText().toString());
        // The uploaded count, shown on success only, stays empty, and the server keeps no content.
        assertEquals("", ((TextView) dialog.findViewById(R.id.tv_file)).getText().toString());
        assertEquals(0, drive.contents.size());
    }

    String gpxFolder() {
        // Same folder the app keeps its GPX files in; the restore check deletes it whole.
        return FileUtils.getAppDataDir(drivePages) + drivePages.getString(R.string.app_folder) + File.separator + drivePages.getString(R.string.gpx_folder);
    }

    void record(String startTime, String title) throws Exception {
        // Path the app itself builds for a track with this start time, so the backup finds the
        // file where it looks.
        File file = new File(AppHelper.getTrackFilePath(drivePages, startTime));
        file.getParentFile().mkdirs();
        new GpxWriter(drivePages).writeGpx(file, points(), summary(startTime), "car", title);
    }

    static List<TrackPoint> points() {
        // Two points 0.01 degree apart; the second point's 1400 and 600000 match the summary's
        // distance and duration.
        return Arrays.asList(new TrackPoint(new LatLng(39.9, 116.4), 40, 2, 0, 0, 0),
                new TrackPoint(new LatLng(39.91, 116.41), 41, 3, 1400, 600000, 600000));
    }

    static TrackSummary summary(String startTime) throws Exception {
        TrackSummary summary = new TrackSummary();
        // Parsed in the JVM's default time zone; endTime is ten minutes (600000 ms) later.
        summary.startTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime).getTime();
        summary.endTime = summary.startTime + 600000;
        summary.duration = 600000;
        summary.distance = 1400;
        summary.pointCount = 2;
        return summary;
    }

    /** Taps the page's button and waits until the page shows its finished mark (or a toast ends it). */
    void press(Class<? extends Fragment> page) throws Exception {
        Fragment fragment = null;
        for (Fragment f : drivePages.getSupportFragmentManager().getFragments()) {
            // Keeps the last fragment of the given class; if none matches, fragment stays null and
            // the view lookup below throws.
            fragment = page.isInstance(f) ? f : fragment;
        }
        View done = fragment.getView().findViewById(R.id.progress_complete);
        // The shadow clock moves five seconds on before every tap, so presses within one test are
        // never closer than that on this clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // Clears earlier toasts so that only a toast from this press can end the wait.
        ShadowToast.reset();
        fragment.getView().findViewById(R.id.ib_backup).performClick();
        waitFor(() -> done.getVisibility() == View.VISIBLE || ShadowToast.shownToastCount() > 0);
    }

    static void waitFor(BooleanSupplier finished) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds of real time; on timeout it returns
        // quietly and the caller's assertions report the failure.
        for (int i = 0; i < 1000 && !finished.getAsBoolean(); i++) {
            // Idling each round runs whatever has been posted to the main thread, which is where
            // the views change.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
