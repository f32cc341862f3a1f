/*
 * Dialog button listener that saves the finished track from the state its owner holds. It writes a
 * GPX file into a year/month folder, inserts one row into the track table, remembers the vehicle
 * in the default preferences, and then clears the owner's track data and flags so that recording
 * starts afresh. The track must hold at least one point.
 */
package app.track;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;

import app.backup.DatabaseManager;
import app.base.SpeedUnit;
import luo.speedometergpspro.R;

/**
 * Save choice: writes the track to its GPX file and its row in the track table, then starts a new
 * record.
 */
public class SaveConfirmClickListener implements DialogInterface.OnClickListener {

    public final SaveDialogState owner;
    public final EditText titleText;
    public final String defaultTitle;
    public final SpeedUnit unit;

    public SaveConfirmClickListener(SaveDialogState saveDialogState, EditText titleText, String defaultTitle, SpeedUnit unit) {
        owner = saveDialogState;
        this.titleText = titleText;
        this.defaultTitle = defaultTitle;
        this.unit = unit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String title = titleText.getText().toString();
        // An empty title falls back to the default title, which is also used as the description.
        if (title.length() == 0) title = defaultTitle;
        TrackSummary sum = owner.summary;

        // The file lives under <gpx folder>/<year>/<month>/, named from the start time.
        String startTime = owner.startTimeText;
        String dir = FileUtils.getAppDataDir(owner.context) + owner.context.getString(R.string.app_folder) + File.separator
                + owner.context.getString(R.string.gpx_folder) + File.separator + startTime.substring(0, 4) + File.separator
                + startTime.substring(5, 7) + File.separator;
        FileUtils.createDirectory(dir);
        // Spaces become underscores and colons become dashes, because colons are not allowed in
        // file names on many file systems.
        String fileName = startTime.replace(" ", "_").replace(":", "-") + ".gpx";
        new GpxWriter(owner.context).writeGpx(new File(dir + fileName), owner.trackData.segments, sum, owner.vehicleType, title);

        // Throws if no point was recorded, since the first segment supplies the start coordinates.
        LatLng start = owner.trackData.segments.get(0).latLng;
        // The end is the summary's last point if it has one; otherwise it is the point at index
        // pointCount - 1, so with 10 points it is index 9.
        LatLng end = sum.lastPoint != null ? sum.lastPoint.latLng : owner.trackData.segments.get(sum.pointCount - 1).latLng;
        ContentValues cv = new ContentValues();
        cv.put("vehicle", owner.vehicleType);
        cv.put("start_time", startTime);
        cv.put("end_time", owner.endTimeText);
        cv.put("time_elapased", owner.durationText);
        // Speeds in km/h and distance in km, as the restore writes them.
        cv.put("avg_speed", sum.averageSpeed * 3.6f);
        cv.put("max_speed", sum.maxSpeed * 3.6f);
        cv.put("distance", owner.distance);
        cv.put("start_lantitude", start.latitude);
        cv.put("start_longitude", start.longitude);
        cv.put("end_lantitude", end.latitude);
        cv.put("end_longitude", end.longitude);
        cv.put("description", title);
        cv.put("title", title);
        // Opened and closed under the same tag, so the manager can pair this use with its release.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(SaveDialogState.LOG_TAG);
        db.insert("track", null, cv);
        DatabaseManager.getInstance().closeDatabase(SaveDialogState.LOG_TAG);

        PreferenceManager.getDefaultSharedPreferences(owner.context).edit().putString("last_save_vehicle", owner.vehicleType).apply();
        // Runs only after the file and the row are written, so a failure above leaves the track
        // data in place.
        owner.trackData.reset();
        owner.recorder.hasReceivedLocation = false;
        owner.saveDialogShowing = false;
    }
}
