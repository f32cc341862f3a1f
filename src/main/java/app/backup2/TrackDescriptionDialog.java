/*
 * A full-height bottom sheet for editing a track's description, in a text field filled in from the
 * track. Cancel hides the sheet. Save hides it, shows a blocking spinner, and starts a thread. The
 * thread reads the trimmed text, updates track.description only when that text is non-empty, and
 * writes the resulting value to the description column of the track row. It then refreshes adapter
 * item 4 on the UI thread. The track and adapter come from the constructor or, after recreation,
 * from the parent TrackInfoFragment.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.gyf.immersionbar.ImmersionBar;

import app.backup.DatabaseManager;
import app.backup.Track;
import app.backup.TrackDetailAdapter;
import app.util.ClickFilter;
import luo.speedometergpspro.R;

public class TrackDescriptionDialog extends BottomSheetDialogFragment {
    /**
     * The key given to DatabaseManager when the save opens and closes the database.
     */
    public static final String TAG = TrackDescriptionDialog.class.getSimpleName();
    public TextView cancelView;
    public TextView saveView;
    public BottomSheetBehavior behavior;
    /**
     * The same object as adapter.track, so a new description set here shows through the adapter.
     */
    public Track track;
    public TrackDetailAdapter adapter;

    public TrackDescriptionDialog() {
    }

    /**
     * Reads adapter.track at once, so the adapter must already hold its track.
     */
    public TrackDescriptionDialog(TrackDetailAdapter adapter) {
        this.adapter = adapter;
        track = adapter.track;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it sits in onCreate and not
        // in onCreateDialog.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.TransBottomSheetDialogStyle);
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
            // Throws if the parent is not a TrackInfoFragment or its adapter is still null.
            adapter = ((TrackInfoFragment) getParentFragment()).adapter;
            track = adapter.track;
        }
        View view = inflater.inflate(R.layout.fragment_dialog_edit_trackinfo_description, container, false);
        // Declared final so that the save thread can read it.
        final TextInputEditText  contentEdit = view.findViewById(R.id.description);
        contentEdit.setText(track.description);

        cancelView = view.findViewById(R.id.tv_cancel);
        saveView = view.findViewById(R.id.tv_save);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick(view.getId()))
                    return;
                // Cancel writes nothing; the edited text is dropped.
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v.getId()))
                    return;
                // The sheet hides at once, while the save continues behind the spinner.
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                final Activity activity = getActivity();
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Trims the text, so input of spaces alone counts as empty. Then "   "
                        // keeps the old description, but the row is still updated with that old
                        // value; "  Trail " is stored as "Trail".
                        String newText = contentEdit.getText().toString().trim();
                        if (newText.equals(""))
                            newText = track.description;
                        else {
                            track.description = newText;
                        }

                        final String finalNewText = newText;
                        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase(TAG);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("description", finalNewText);
                        // Changes only the description column, in the row whose _id matches
                        // track.id.
                        database.update("track", contentValues, "_id=?", new String[]{track.id + ""});
                        DatabaseManager.getInstance().closeDatabase(TAG);

                        // Uses the Activity captured before the thread started, since the fragment
                        // may be detached by now.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // Position 4 is the adapter item refreshed for a description edit.
                                adapter.notifyItemChanged(4);
                            }
                        });
                    }
                })).start();
            }
        });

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
            // MATCH_PARENT makes this sheet fill the height of its container, where the unit and
            // range sheets wrap their content.
            v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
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
                // The peek height is the measured content height, read after layout through the
                // posted runnable.
                behavior.setPeekHeight(contentView.getMeasuredHeight());
                parent.setBackgroundColor(Color.WHITE);
            }
        });
    }
}
