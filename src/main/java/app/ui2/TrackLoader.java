/*
 * Runnable that loads every row of the "track" table into Track objects, newest start time first.
 * It stores the list in the activity's app state and hands it to the list adapter on the UI
 * thread. The database is opened and closed through DatabaseManager under
 * TrackInfoListActivity.TAG. Item clicks open TrackInfoDetailActivity by position, and task.dialog
 * is dismissed at the end.
 */
package app.ui2;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.backup.DatabaseManager;
import app.backup.Track;
import app.backup.TrackInfoAdapter;

import java.util.ArrayList;

import luo.speedometergps.TrackInfoDetailActivity;
import luo.speedometergps.TrackInfoListActivity;

public class TrackLoader implements Runnable {

    /**
     * Callback from TrackInfoListActivity; the loader updates its outer activity and dismisses its
     * dialog.
     */
    public final TrackInfoListActivity.DialogCallback task;

    public TrackLoader(TrackInfoListActivity.DialogCallback task) {
        this.task = task;
    }

    @Override
    public void run() {
        // 异步加载数据
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TrackInfoListActivity.TAG);
        final ArrayList<Track> tracks = new ArrayList<Track>();
        // Column names are used exactly as the table spells them. getColumnIndex finds each one
        // because all are in this projection. SQLite's datetime() normalises start_time for the
        // descending sort.
        Cursor cursor = db.query("track",
                new String[]{"_id", "vehicle", "start_time",
                        "end_time", "time_elapased", "distance",
                        "description", "title", "start_lantitude",
                        "start_longitude", "end_lantitude",
                        "end_longitude", "start_address", "end_address",
                        "max_speed", "avg_speed",}, null, null, null, null,
                "datetime(start_time) desc");
        // A null cursor leaves the list empty, and the adapter is still rebuilt, with no tracks.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Track track = new Track();
                track.id = cursor.getInt(cursor.getColumnIndex("_id"));
                track.vehicle = cursor.getString(cursor.getColumnIndex("vehicle"));
                track.startTime = cursor.getString(cursor.getColumnIndex("start_time"));
                track.endTime = cursor.getString(cursor.getColumnIndex("end_time"));
                track.distance = cursor.getFloat(cursor.getColumnIndex("distance"));
                track.timeElapsed = cursor.getString(cursor.getColumnIndex("time_elapased"));
                track.description = cursor.getString(cursor.getColumnIndex("description"));
                track.title = cursor.getString(cursor.getColumnIndex("title"));

                track.startLatitude = cursor.getDouble(cursor.getColumnIndex("start_lantitude"));
                track.startLongitude = cursor.getDouble(cursor.getColumnIndex("start_longitude"));
                track.endLatitude = cursor.getDouble(cursor.getColumnIndex("end_lantitude"));
                track.endLongitude = cursor.getDouble(cursor.getColumnIndex("end_longitude"));
                track.startAddress = cursor.getString(cursor.getColumnIndex("start_address"));
                track.endAddress = cursor.getString(cursor.getColumnIndex("end_address"));
                track.maxSpeed = cursor.getFloat(cursor.getColumnIndex("max_speed"));
                track.avgSpeed = cursor.getFloat(cursor.getColumnIndex("avg_speed"));
                tracks.add(track);
            }
            cursor.close();
        }
        // Closed under the same tag it was opened with, after the cursor is closed.
        DatabaseManager.getInstance().closeDatabase(TrackInfoListActivity.TAG);
        // The same list object goes to app state and to the adapter, so both hold one set of
        // tracks.
        task.outer.appState.tracks = tracks;
        task.outer.adapter = task.outer.pinnedListFragment.listAdapter;
        task.outer.adapter.listener = new TrackInfoAdapter.ItemClickListener() {
            @Override
            public void onClick(Track track, int position) {
                Intent intent = new Intent(task.outer, TrackInfoDetailActivity.class);
                // The detail screen gets the clicked row's position within tracks, the list also
                // stored in appState.tracks.
                intent.putExtra("currentPositionInTrackBeanList", position);
                task.outer.startActivity(intent);
            }
        };
        task.outer.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TrackInfoAdapter adapter = task.outer.adapter;
                adapter.tracks = tracks;
                // buildItems(true) runs on the new tracks before notifyDataSetChanged tells the
                // list to redraw.
                adapter.buildItems(true);
                adapter.notifyDataSetChanged();
            }


        });
        // Dismissed once the UI update is posted, which may be before that update has run.
        task.dialog.dismiss();
    }
}
