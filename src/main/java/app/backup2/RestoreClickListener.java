/*
 * Handles the restore button: it shows a non-cancelable progress dialog, clears the fragment's
 * status views and hands the dialog widgets to a DriveRestoreTask started on a new thread.
 */
package app.backup2;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.numberprogressbar.NumberProgressBar;

import app.util.ClickFilter;
import luo.speedometergpspro.R;

public class RestoreClickListener implements View.OnClickListener {
    public final RestoreGoogleDriveFragment fragment;

    public RestoreClickListener (RestoreGoogleDriveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick (View v) {
        // A tap is ignored when ClickFilter.isFastClick returns true for the button id; otherwise
        // every tap creates its own dialog and thread.
        if (ClickFilter.isFastClick(v.getId ())) {
            return;
        }
        final View dialogView = fragment.getLayoutInflater ().inflate (R.layout.dialog_restore_android_q_google_drive, null);
        final TextView gpxTotalView = dialogView.findViewById (R.id.tv_database);
        final TextView itemNameView = dialogView.findViewById (R.id.tv_google);
        final TextView gpxNumberView = dialogView.findViewById (R.id.tv_file);
        final NumberProgressBar numberProgressBar = dialogView.findViewById (R.id.number_progress_bar);
        numberProgressBar.setMax (100);
        final ProgressBar progressBar = dialogView.findViewById (R.id.pb_dialog);
        final ProgressBar spinner = dialogView.findViewById (R.id.pb_dialog1);
        // pb_dialog starts hidden while pb_dialog1, passed on as the spinner, keeps its layout
        // visibility; the later restore steps switch both.
        progressBar.setVisibility (View.INVISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder (fragment.getContext ());
        builder.setCancelable (false);
        builder.setView (dialogView);
        final AlertDialog dialog = builder.create ();
        dialog.show ();
        fragment.fileCountView.setText ("");
        fragment.fileNameView.setText ("");
        fragment.progressIcon.setVisibility (View.INVISIBLE);

        // The local names differ from DriveRestoreTask's fields: itemNameView becomes googleView,
        // gpxNumberView becomes fileView and gpxTotalView becomes databaseView.
        Thread thread = new Thread (
                new DriveRestoreTask (
                        this,
                        dialog,
                        progressBar,
                        itemNameView,
                        gpxNumberView,
                        spinner,
                        gpxTotalView,
                        numberProgressBar
                )
        );
        thread.start ();
    }
}
