package app.backup2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.Track;
import app.backup.TrackDetailAdapter;

/**
 * One page of the track details pager: the rows of one track, whose title, category and
 * description dialogs it hosts.
 */
public class TrackInfoFragment extends Fragment implements TrackDetailAdapter.TrackDetailListener {
    public Track track;

    public TrackInfoFragment(Track track) {
        this.track = track;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page is a plain list built in code, one row per detail of the track.
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        TrackDetailAdapter adapter = new TrackDetailAdapter(this, track);
        // Row taps come back to this fragment, which opens the title, category and description
        // dialogs.
        adapter.listener = this;
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
