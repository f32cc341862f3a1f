package luo.speedometergps;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.GnssStatus;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.SAXParserFactory;

import app.backup.DatabaseManager;
import app.backup.Track;
import app.backup.TrackDao;
import app.gps.GpsStatusLocationManager;
import app.track.FileUtils;
import app.track.GpxHandler;
import luo.service.LocalService;
import luo.service.LocalServiceTest;
import luo.speedometergpspro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the dashboard: record a short track, save it with a vehicle and a title, find file and row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsStatusLocationManager.class, instrumentedPackages = "luo.service")
public class RecordTrackTest {

    @Test
    public void recordedTrackIsSavedAsGpxFileAndRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GpsStatusLocationManager.satellites = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 40f, 50f, 90f, true, true, true, false, 0f, false, 0f).build();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // the service the dashboard started
        Intent started = shadowOf(app).getNextStartedService();
        LocalService service = Robolectric.buildService(LocalService.class, started).create().startCommand(0, 1).get();
        LocalServiceTest.fix(service, 30.000, 10f, 1);
        LocalServiceTest.fix(service, 30.001, 20f, 10);
        LocalServiceTest.fix(service, 30.002, 15f, 10);
        // a tap on the notification goes through NotificationClickReceiver back to the dashboard
        while (shadowOf(app).getNextStartedActivity() != null) ;
        shadowOf(service.notificationHelper.notificationManager).getNotification(1314).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        LocalServiceTest.stop(service);

        main.findViewById(R.id.refresh_button).performClick();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.title)).setText("Morning ride");
        save.findViewById(R.id.vehicle_image).performClick();
        ViewGroup custom = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(androidx.appcompat.R.id.custom);
        ListView vehicles = (ListView) custom.getChildAt(0);
        shadowOf(vehicles).performItemClick(1);
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        List<File> files = Files.walk(new File(FileUtils.getAppDataDir(main)).toPath())
                .filter(p -> p.toString().endsWith(".gpx")).map(p -> p.toFile()).collect(Collectors.toList());
        assertEquals(1, files.size());
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        GpxHandler gpx = new GpxHandler();
        factory.newSAXParser().parse(files.get(0), gpx);
        assertEquals(3, gpx.points.size());
        assertEquals(15f, gpx.points.get(2).speed, 0);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase("test");
        Track track = new TrackDao().getTrackRecord(db, "1");
        DatabaseManager.getInstance().closeDatabase("test");
        assertEquals("Morning ride", track.title);
        assertEquals("bike", track.vehicle);
        assertEquals(0.2217f, track.distance, 0.0001f);
        assertEquals(72f, track.maxSpeed, 0.01f);
        assertTrue(service.statsHolder.segments.isEmpty());
    }
}
