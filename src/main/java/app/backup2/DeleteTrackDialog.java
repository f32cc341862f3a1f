/*
 * A bottom sheet that asks whether to delete the track on the current page of a ViewPager and, on
 * confirmation, removes its GPX file and its database rows. The deletion runs on a worker thread
 * behind a spinner the user cannot cancel. Afterwards the UI thread drops the same page from the
 * TrackPagerAdapter and finishes the activity when no pages are left. onStart must run before a
 * click, since that is where sheetBehavior is set and the peek height is matched to the content.
 */
package app.backup2;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;

import app.backup.DatabaseManager;
import app.backup.Track;
import app.backup.TrackPagerAdapter;
import app.util.ClickFilter;
import app.track.FileUtils;
import luo.speedometergpspro.R;

public class DeleteTrackDialog extends BottomSheetDialogFragment implements View.OnClickListener{
    public static final String TAG = DeleteTrackDialog.class.getSimpleName();
    /**
     * Set in onStart from the dialog's bottom sheet view and used by onClick to hide the sheet.
     */
    public BottomSheetBehavior sheetBehavior;
    public ViewPager viewPager;

    public DeleteTrackDialog() {
    }

    public DeleteTrackDialog(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onClick(View view) {
        // A click that ClickFilter flags as a repeat for the same id is dropped before the sheet
        // is hidden or anything is deleted.
        if (ClickFilter.isFastClick(view.getId())) {
            return;
        }
        // every button except cancel removes the track
        boolean removeTrack = true;
        switch (view.getId()) {
            case R.id.bt_dialog_ok:
                removeTrack = true;
                break;
            case R.id.bt_dialog_cancel:
                removeTrack = false;
                break;
        }
        // The sheet is hidden for both buttons before the cancel check, so cancel only closes it.
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        if (!removeTrack) {
            return;
        }
        // The activity is read once here, and both the worker thread and the UI runnable use this
        // one reference for strings, paths, runOnUiThread and finish.
        final Activity activity = getActivity();
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading));
        // Not cancelable, so the spinner stays up while the thread deletes; it is dismissed only
        // in the UI runnable.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The page index is captured before deleting, so the same position is removed from
                // adapter.tracks afterwards.
                int currentItem = viewPager.getCurrentItem();
                final TrackPagerAdapter adapter = (TrackPagerAdapter)viewPager.getAdapter();
                Track t = adapter.tracks.get(currentItem);
                // delete track
                DatabaseManager databaseManager = DatabaseManager.getInstance();
                // Opened and closed under the same TAG through the shared DatabaseManager
                // instance.
                SQLiteDatabase db = databaseManager.openDatabase(TAG);
                String primaryKey = t.id + "";
                // get track folder
                String trackDate = t.startTime;

                // Assumes the start time begins "yyyy?MM", with the year at 0–3 and the month at 5–6;
                // shorter values throw.
                String year = trackDate.substring(0, 4);
                String month = trackDate.substring(5, 7);

                // The folder is app_folder/gpx_folder/year/month/ under the app data dir; a start
                // time of "2020-01-02 03:04:05" gives a year folder 2020 and a month folder 01.
                String trackPath = activity.getString(R.string.app_folder) + File.separator + activity.getString(R.string.gpx_folder) + File.separator + year + File.separator + month + File.separator;
                // Builds the file name from the start time: spaces become underscores and colons
                // become dashes, so "2020-01-02 03:04:05" becomes "2020-01-02_03-04-05.gpx".
                String trackFileName = trackDate.replace(" ", "_").replace(":", "-") + ".gpx";
                // A missing file is only logged; the database rows are deleted either way.
                if (FileUtils.exists(FileUtils.getAppDataDir(activity) + trackPath + trackFileName)) {
                    File sdfile = new File(FileUtils.getAppDataDir(activity) + trackPath + trackFileName);
                    if (sdfile.exists()) {
                        sdfile.delete();
                    }
                    System.out.println(trackFileName + "deleted");
                } else {
                    System.out.println("No such file!");
                }
                // Removes the track row by its _id, then the share_uuid rows that point to it by
                // track_id.
                db.delete("track", "_id=?", new String[]{ primaryKey });
                db.delete("share_uuid", "track_id=?", new String[]{ primaryKey });
                DatabaseManager.getInstance().closeDatabase(TAG);

                // The spinner and the adapter are changed on the UI thread, because views and
                // their adapters must be touched there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        adapter.tracks.remove(currentItem);
                        adapter.notifyDataSetChanged();
                        // Once the last track is removed, the activity is finished, as the pager
                        // has no page left to show.
                        if (adapter.getCount() == 0) {
                            activity.finish();
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A sheet the framework restores is made without its pager; it is the activity's page
        // pager.
        if (viewPager == null) {
            viewPager = getActivity().findViewById(R.id.day_pager);
        }
        View view = inflater.inflate(R.layout.fragment_dialog_delete_trackinfo, container, false);
        Button okButton = view.findViewById(R.id.bt_dialog_ok);
        Button cancelButton = view.findViewById(R.id.bt_dialog_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // ImmersionBar sets dark status-bar text on the dialog's window.
            ImmersionBar.with(getActivity(), dialog).
                            statusBarDarkFont(true).
                            init();
            View bottomSheet =
                    dialog.findViewById(R.id.design_bottom_sheet);

            // Wrap-content height lets the sheet take the size of its layout.
            bottomSheet.getLayoutParams().height =
                    ViewGroup.LayoutParams.WRAP_CONTENT;

            sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        }
        final View contentView = getView();
        // Posted so it runs after layout, when getMeasuredHeight holds the content's real height.
        // Using that as the peek height makes the collapsed sheet show all of it, and the sheet's
        // container is painted white.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                View parent = ((View)contentView.getParent());
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                CoordinatorLayout.Behavior behavior = params.getBehavior();
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) behavior;
                bottomSheetBehavior.setPeekHeight(contentView.getMeasuredHeight());

                parent.setBackgroundColor(Color.WHITE);
            }
        });
    }
}
