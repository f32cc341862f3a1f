/*
 * A full-height bottom sheet that renames a track, in a text field filled in from track.title.
 * Cancel hides the sheet. Save hides it, puts up a spinner that cannot be cancelled, and starts a
 * thread. The thread takes the trimmed text, keeps the old title when that text is empty, writes
 * the chosen title to the title column of the track row, and then dismisses the spinner and
 * redraws adapter item 2 on the UI thread. A recreated sheet gets its adapter and track from the
 * parent TrackInfoFragment in onCreateView.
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
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.gyf.immersionbar.ImmersionBar;

import app.backup.DatabaseManager;
import app.backup.Track;
import app.backup.TrackDetailAdapter;
import app.util.ClickFilter;
import luo.speedometergpspro.R;

public class TrackTitleDialog extends BottomSheetDialogFragment {
    /**
     * The key passed to DatabaseManager's openDatabase and closeDatabase calls.
     */
    public static final String TAG = TrackTitleDialog.class.getSimpleName();
    public TextView cancelView;
    public TextView saveView;
    public BottomSheetBehavior behavior;
    /**
     * The adapter whose position 2 is redrawn after a save; its track is the one edited.
     */
    public TrackDetailAdapter adapter;
    /**
     * The same object as adapter.track, so the new title is seen through the adapter.
     */
    public Track track;

    public TrackTitleDialog() {
    }

    /**
     * Copies adapter.track now, so the adapter must hold its track before the sheet is built.
     */
    public TrackTitleDialog(TrackDetailAdapter adapter) {
        this.adapter = adapter;
        track = adapter.track;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied in onCreate because setStyle has effect only before the dialog exists.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.TransBottomSheetDialogStyle);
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
            // Requires the parent to be a TrackInfoFragment whose adapter is set.
            adapter = ((TrackInfoFragment) getParentFragment()).adapter;
            track = adapter.track;
        }
        View view = inflater.inflate(R.layout.fragment_dialog_edit_trackinfo_title, container, false);
        // Declared final so that the save thread can read the field.
        final TextInputEditText  contentEdit = view.findViewById(R.id.title);
        // Starts with the current title.
        contentEdit.setText(track.title);

        cancelView = view.findViewById(R.id.tv_cancel);
        saveView = view.findViewById(R.id.tv_save);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickFilter.isFastClick(view.getId()))
                    return;
                // Cancel only hides the sheet; the typed text is lost.
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickFilter.isFastClick(v.getId()))
                    return;

                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.loading));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Captured before the thread starts, because the fragment may be detached when the
                // result comes back.
                final Activity activity = getActivity();

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Trims the text, so a blank entry such as "  " keeps the old title and
                        // writes that value back. " Ride 2 " becomes "Ride 2" and replaces
                        // track.title.
                        String newText = contentEdit.getText().toString().trim();
                        if (newText.equals(""))
                            newText = track.title;
                        else {
                            track.title = newText;
                        }

                        final String finalNewText = newText;
                        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase(TAG);
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("title", finalNewText);
                        // Updates only the title column, in the row whose _id equals track.id.
                        database.update("track", contentValues, "_id=?", new String[]{track.id + ""});
                        DatabaseManager.getInstance().closeDatabase(TAG);
                        // Switches back to the UI thread, because dismissing the dialog and
                        // notifying the adapter must happen there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                adapter.notifyItemChanged(2);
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
            // MATCH_PARENT gives the sheet the full height of its container.
            v.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            behavior = BottomSheetBehavior.from(v);
        }

        final View contentView = getView();
        // Posted so that the content is measured before its height becomes the peek height.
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
}
