/*
 * Handles the reverse-geocoding result for a track's start point on the lookup thread. A found
 * address goes onto the in-memory track and into the start_address column of that track's row. On
 * success and on error, a runnable is then posted to the main thread to update the route row.
 */
package app.backup;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class StartAddressCallback implements ReverseGeocoder.GeocodeCallback {
    public final StartAddressTask task;

    public StartAddressCallback(StartAddressTask task) {
        this.task = task;
    }

    @Override
    public void onAddress(String address) {
        task.adapter.track.startAddress = address;
        // The database write comes before the fragment checks, so the address is kept even when
        // the screen has already closed.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TrackDetailAdapter.TAG);
        ContentValues contentValues = new ContentValues();
        contentValues.put("start_address", address);
        db.update("track", contentValues, "_id=?", new String[]{String.valueOf(task.adapter.track.id)});
        DatabaseManager.getInstance().closeDatabase(TrackDetailAdapter.TAG);
        // Views may only be touched on the main thread, and only while the fragment still has an
        // activity to post to.
        if (task.adapter.fragment == null) return;
        if (task.adapter.fragment.isDetached()) return;
        if (task.adapter.fragment.getActivity() == null) return;
        task.adapter.fragment.getActivity().runOnUiThread(new StartAddressSuccessRunnable(this));
    }

    @Override
    public void onError(String error) {
        if (task.adapter.fragment == null) return;
        if (task.adapter.fragment.isDetached()) return;
        if (task.adapter.fragment.getActivity() == null) return;
        task.adapter.fragment.getActivity().runOnUiThread(new StartAddressFailRunnable(this));
    }
}
