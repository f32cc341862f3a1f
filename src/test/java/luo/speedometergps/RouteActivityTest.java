package luo.speedometergps;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.backup.TrackBackup;
import app.track.FileUtils;
import luo.app.App;
import luo.speedometergpspro.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    static void restoreDemoTracks() {
        App app = (App) RuntimeEnvironment.getApplication();
        String demo = FileUtils.getExternalCacheDir(app) + "demo";
        FileUtils.copyAsset(app, demo, "demo", "2016-07-30_12-49-37.gpx", true);
        System.out.println("copied " + new File(demo, "2016-07-30_12-49-37.gpx").length() + " " + demo);
        java.util.ArrayList<app.backup.GpxMetaHandler.MetaData> l = new java.util.ArrayList<>(); TrackBackup.scanGpxFolder(demo, l); System.out.println("meta " + l.size() + (l.size()>0? l.get(0).startTime:""));
        String gpx = FileUtils.getAppDataDir(app) + app.getString(R.string.app_folder) + File.separator + app.getString(R.string.gpx_folder);
        TrackBackup.restoreTracksFromGpx(demo, gpx, new TrackBackup.ProgressListener() {
            public void onStart() {}
            public void onItemsFinished(int position, int progress) {}
            public void onItemRestored(String path, int position, int progress) {}
            public void onTotal(int total) {}
            public void onComplete(int progress, int position) {}
        });
    }

    RouteActivity open(int mapType) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pref_map_provider", mapType).commit();
        restoreDemoTracks();
        RouteActivity activity = Robolectric.buildActivity(RouteActivity.class, new Intent().putExtra("track_id", 1)).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    @Test
    public void google() throws Exception {
        RouteActivity a = open(0);
        app.map.RouteMapFragment f = (app.map.RouteMapFragment) a.toggleState;
        System.out.println("points " + f.pointCount + " loaded " + f.dataLoaded + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " track " + f.trackBean);
    }

    @Test
    public void baidu() throws Exception {
        RouteActivity a = open(1);
        app.location.dialog.map.RouteMapFragment f = (app.location.dialog.map.RouteMapFragment) a.toggleState;
        System.out.println("loaded " + f.isEnabled());
    }
}
