/*
 * Handles the reverse-geocoding result for a track's end point on the lookup thread. A found
 * address goes onto the in-memory track and into the end_address column of that track's row. On
 * success and on error, a runnable is then posted to the main thread to update the route row.
 */
package app.backup;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class EndAddressCallback implements ReverseGeocoder.GeocodeCallback {
    public final EndAddressTask task;

    public EndAddressCallback(EndAddressTask task) {
        this.task = task;
    }

    @Override
    public void onAddress(String address) {
        task.adapter.track.endAddress = address;
        // The database write comes before the fragment checks, so the address is kept even when
        // the screen has already closed.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase(TrackDetailAdapter.TAG);
        ContentValues contentValues = new ContentValues();
        contentValues.put("end_address", address);
        db.update("track", contentValues, "_id=?", new String[]{String.valueOf(task.adapter.track.id)});
        DatabaseManager.getInstance().closeDatabase(TrackDetailAdapter.TAG);
        // Views may only be touched on the main thread, and only while the fragment still has an
        // activity to post to.
        if (task.adapter.fragment == null) return;
        if (task.adapter.fragment.isDetached()) return;
        if (task.adapter.fragment.getActivity() == null) return;
        task.adapter.fragment.getActivity().runOnUiThread(new EndAddressSuccessRunnable(this));
    }

    @Override
    public void onError(String error) {
        if (task.adapter.fragment == null) return;
        if (task.adapter.fragment.isDetached()) return;
        if (task.adapter.fragment.getActivity() == null) return;
        task.adapter.fragment.getActivity().runOnUiThread(new EndAddressFailRunnable(this));
    }
}
