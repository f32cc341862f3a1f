/*
 * A bottom sheet that changes the vehicle category of a recorded track. The track comes from a
 * TrackDetailAdapter, either passed to the constructor or, after recreation, taken from the parent
 * TrackInfoFragment's adapter, and its title heads the sheet. Picking one of six icons does four
 * things in order: it sets track.vehicle in memory, hides the sheet, shows a blocking spinner, and
 * writes the vehicle column of the matching track row on a new thread. Back on the UI thread, the
 * spinner is dismissed and adapter item 3 is redrawn. Cancel only hides the sheet.
 */
package app.backup2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import app.backup.DatabaseManager;
import app.backup.Track;
import app.backup.TrackDetailAdapter;
import app.util.ClickFilter;
import luo.speedometergpspro.R;

public class TrackCategoryDialog extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * The key passed to DatabaseManager's openDatabase and closeDatabase around the write.
     */
    public static final String TAG = TrackCategoryDialog.class.getSimpleName();
    /**
     * The adapter whose position 3 is redrawn after the write. It also supplies the track being
     * edited.
     */
    public TrackDetailAdapter adapter;
    public BottomSheetBehavior behavior;
    /**
     * The same object as adapter.track, so a change to vehicle here is visible through the adapter
     * without reloading.
     */
    public Track track;

    public TrackCategoryDialog() {
    }

    /**
     * Takes the track from the adapter at construction, so adapter.track must already be set.
     */
    public TrackCategoryDialog(TrackDetailAdapter adapter) {
        this.adapter = adapter;
        track = adapter.track;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A sheet the framework restores is made without its adapter; it was shown from the
        // TrackInfoFragment's child manager, whose page adapter holds the track it edits.
        if (adapter == null) {
            // Fails if the parent is not a TrackInfoFragment or its adapter is null.
            adapter = ((TrackInfoFragment) getParentFragment()).adapter;
            track = adapter.track;
        }
        View view = inflater.inflate(R.layout.fragment_dialog_edit_trackinfo_category_landscape, container, false);

        TextView titleTextView = view.findViewById(R.id.tv_title);

        ImageButton carImageButton = view.findViewById(R.id.ib_car);
        ImageButton bikeImageButton = view.findViewById(R.id.ib_bike);
        ImageButton walkImageButton = view.findViewById(R.id.ib_walk);
        ImageButton runImageButton = view.findViewById(R.id.ib_run);
        ImageButton boatImageButton = view.findViewById(R.id.ib_boat);
        ImageButton planeImageButton = view.findViewById(R.id.ib_plane);
        Button cancelButton = view.findViewById(R.id.bt_dialog_cancel);

        carImageButton.setOnClickListener(this);
        bikeImageButton.setOnClickListener(this);
        walkImageButton.setOnClickListener(this);
        runImageButton.setOnClickListener(this);
        boatImageButton.setOnClickListener(this);
        planeImageButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The header shows the track's current title.
        titleTextView.setText(track.title);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            ImmersionBar.with(getActivity(), dialog)
                    .statusBarDarkFont(true)
                    .init();
            View v = dialog.findViewById(R.id.design_bottom_sheet);
            v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            behavior = BottomSheetBehavior.from(v);
        }

        final View contentView = getView();
        contentView.post(new Runnable() {
            @SuppressLint("RestrictedApi")
            @Override
            public void run() {
                View parent = (View) contentView.getParent();
                CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                BottomSheetBehavior behavior = (BottomSheetBehavior) lp.getBehavior();
                behavior.setPeekHeight(contentView.getMeasuredHeight());
                parent.setBackgroundColor(Color.WHITE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickFilter.isFastClick(v.getId()))
            return;
        // Starts as the current vehicle. Every wired button either replaces it with a fixed word
        // or sets cancel.
        String category_slug = track.vehicle;
        boolean cancel = false;
        switch (v.getId()) {
            case R.id.ib_car:
                category_slug = "car";
                break;
            case R.id.ib_bike:
                category_slug = "bike";
                break;
            case R.id.ib_walk:
                category_slug = "walk";
                break;
            case R.id.ib_run:
                category_slug = "run";
                break;
            case R.id.ib_boat:
                category_slug = "boat";
                break;
            case R.id.ib_plane:
                category_slug = "plane";
                break;
            case R.id.bt_dialog_cancel:
                cancel = true;
                break;
        }

        // Hides the sheet before the save starts, and for cancel too.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        if (cancel)
            return;
        // The spinner cannot be cancelled, so it blocks input until the UI-thread callback
        // dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Set on the UI thread before the thread starts, so the thread writes this value.
        track.vehicle = category_slug;
        // Captured now because the runnable needs it after the sheet is hidden; getActivity()
        // returns null once the fragment is detached.
        final Activity activity = getActivity();

        (new Thread(new Runnable() {
            @Override
            public void run() {
                // The write runs off the UI thread, so the disk work does not block the screen.
                SQLiteDatabase database = DatabaseManager.getInstance().openDatabase(TAG);
                ContentValues contentValues = new ContentValues();
                contentValues.put("vehicle", track.vehicle);
                // Updates only the vehicle column, in the row whose _id equals track.id; the id is
                // passed as a string argument.
                database.update("track", contentValues, "_id=?", new String[]{track.id + ""});
                DatabaseManager.getInstance().closeDatabase(TAG);
                // runOnUiThread is used because dismissing the dialog and notifying the adapter
                // must happen on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        adapter.notifyItemChanged(3);
                    }
                });
            }
        })).start();
    }
}
