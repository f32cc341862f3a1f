/*
 * Sets up process-wide state when the application starts: the base context is wrapped by
 * LanguageManager, then onCreate opens the track database, initializes the Baidu map SDK,
 * publishes this object in the static instance field and creates the SpeedUnit. It also reads the
 * keep-screen-on preference and hands out screen wake locks.
 */
package luo.app;

import android.content.Context;

import android.app.Application;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;

import app.base.SpeedUnit;
import app.backup.DatabaseManager;
import app.backup.TrackDatabaseHelper;
import app.language.LanguageManager;

public class App extends Application {

    public static App instance;
    public SpeedUnit mapManager;

    /**
     * Creates a SpeedUnit only while the field is still null, so once onCreate has run every
     * caller gets the same object.
     */
    public SpeedUnit getMapManager() {
        if(mapManager == null){
            mapManager = new SpeedUnit(this);
        }
        return mapManager;
    }

    @Override
    public void attachBaseContext(Context base) {
        // Wrapping happens before any resources are loaded, so the whole application sees the
        // language chosen by LanguageManager.
        super.attachBaseContext(LanguageManager.wrapContext(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The database helper is registered under the name "my_track" first, so code started later
        // in onCreate can already use DatabaseManager.
        DatabaseManager.initializeInstance(new TrackDatabaseHelper(getApplicationContext(), "my_track"));

        SDKInitializer.initialize(this);
        //设置百度地图SDK使用的坐标类型
        SDKInitializer.setCoordType(CoordType.BD09LL);

        instance = this;

        mapManager = new SpeedUnit(this);

    }

    /**
     * The "keepScreenOn" setting (off by default).
     */
    public boolean isKeepScreenOn() {
        // Read fresh on each call, so a changed setting takes effect the next time this is
        // checked.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("keepScreenOn", false);
    }

    /**
     * A new lock that keeps the screen on while held; the activity acquires it on resume and
     * releases it on pause.
     */
    public PowerManager.WakeLock getWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        return pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "speedometer:screen");
    }
}
