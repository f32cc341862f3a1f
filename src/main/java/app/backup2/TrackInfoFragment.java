package app.backup2;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.DatabaseManager;
import app.backup.Track;
import app.backup.TrackDao;
import app.backup.TrackDetailAdapter;

/**
 * One page of the track details pager: the rows of one track, whose title, category and
 * description dialogs it hosts.
 */
public class TrackInfoFragment extends Fragment implements TrackDetailAdapter.TrackDetailListener {
    public static final String TAG = TrackInfoFragment.class.getSimpleName();
    public Track track;
    public TrackDetailAdapter adapter;

    public TrackInfoFragment() {
    }

    public TrackInfoFragment(Track track) {
        this.track = track;
        Bundle arguments = new Bundle();
        arguments.putInt("track_id", track.id);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page the framework restores is made without its track: it is read again by its id.
        if (track == null) {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase(TAG);
            track = new TrackDao().getTrackRecord(database, getArguments().getInt("track_id") + "");
            DatabaseManager.getInstance().closeDatabase(TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TrackDetailAdapter(this, track);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
