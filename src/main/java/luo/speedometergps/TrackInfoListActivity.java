/*
 * Hosts the saved-track list in a single FrameLayout. onCreate reuses the restored
 * PinnedListFragment or adds a new one, then gives it a fresh TrackInfoAdapter. Each onResume
 * shows a loading dialog that the user cannot dismiss and starts TrackLoader on a new thread with
 * a DialogCallback carrying the dialog and this activity. onCreateView reads listAdapter only
 * once, so the adapter must be set before the fragment's view is made.
 */
package luo.speedometergps;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.TrackInfoAdapter;
import app.base.SpeedUnit;
import app.signin.ThemedStatusBarActivity;
import app.ui2.TrackLoader;

import luo.app.App;
import luo.speedometergpspro.R;

/**
 * The saved tracks grouped by day with their totals; loaded by TrackLoader each time the screen
 * shows, so edits and deletions made in the details are seen on return.
 */
public class TrackInfoListActivity extends ThemedStatusBarActivity {
    public static final String TAG = TrackInfoListActivity.class.getSimpleName();
    /**
     * The App's map manager, typed as SpeedUnit and fetched once in onCreate.
     */
    public SpeedUnit appState;
    public TrackInfoAdapter adapter;
    public PinnedListFragment pinnedListFragment;

    /**
     * The loading dialog and the screen handed to TrackLoader.
     */
    public class DialogCallback {
        /**
         * Lets code holding only the callback reach this activity and its adapter.
         */
        public final TrackInfoListActivity outer = TrackInfoListActivity.this;
        public final ProgressDialog dialog;

        public DialogCallback(ProgressDialog dialog) {
            this.dialog = dialog;
        }
    }

    /**
     * The list of tracks.
     */
    public static class PinnedListFragment extends Fragment {
        public TrackInfoAdapter listAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            RecyclerView recyclerView = new RecyclerView(getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(listAdapter);
            return recyclerView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A fixed id lets findFragmentById find the restored fragment after recreation; without it
        // a second fragment would be added on top.
        container.setId(android.R.id.list);
        setContentView(container);
        appState = App.instance.getMapManager();
        if (savedInstanceState != null) {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up rather than created again.
            pinnedListFragment = (PinnedListFragment) getSupportFragmentManager().findFragmentById(container.getId());
        }
        if (pinnedListFragment == null) {
            pinnedListFragment = new PinnedListFragment();
            getSupportFragmentManager().beginTransaction().add(container.getId(), pinnedListFragment).commit();
        }
        // Set on every onCreate, because a restored fragment is a new object whose listAdapter
        // field starts null.
        pinnedListFragment.listAdapter = new TrackInfoAdapter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        // The user cannot cancel it while the load runs; the DialogCallback holds the dialog for
        // the loader.
        dialog.setCancelable(false);
        dialog.show();
        // Loading runs off the main thread, and every resume starts a new load, so changes made in
        // the details show on return.
        new Thread(new TrackLoader(new DialogCallback(dialog))).start();
    }
}
