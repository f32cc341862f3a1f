/*
 * Fragment whose button backs up the GPX folder. Each click opens a non-cancelable progress
 * dialog. If the folder is missing, the dialog finishes at once; otherwise a BackupTask starts on
 * a new thread. The public view fields are filled in onCreateView, and BackupTask and
 * BackupStepUpdater read them later through the fragment reference. The click listener is also set
 * there, so those fields are always assigned before any task starts.
 */
package app.backup2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.util.ClickFilter;
import app.utils.AppHelper;
import app.track.FileUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;

import luo.customview.HookIcon;
import luo.speedometergpspro.R;

public class BackupFragment extends Fragment {

    public static final String TAG = BackupFragment.class.getSimpleName();

    public TextView tvFileName;
    public TextView tvFileCount;
    public HookIcon progressComplete;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with RESULT_OK is only logged; any other result goes no further than the
        // superclass call.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            AppHelper.printPair(TAG, "REQUEST_CODE_FOR_DIR Activity.RESULT_OK");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_backup, container, false);
        tvFileName = v.findViewById(R.id.tv_file_name);
        tvFileCount = v.findViewById(R.id.tv_file_count);
        progressComplete = v.findViewById(R.id.progress_complete);
        ImageButton backupButton = v.findViewById(R.id.ib_backup);


        backupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // ClickFilter.isFastClick, keyed on the button id, drops repeated taps, so one
                // burst of clicks opens one dialog and starts one thread.
                if (ClickFilter.isFastClick(v.getId())) {
                    return;
                }

                View inflaterView = getLayoutInflater().inflate(R.layout.dialog_backup_android_q, null);
                final TextView dbText = inflaterView.findViewById(R.id.tv_database);
                final TextView fileText = inflaterView.findViewById(R.id.tv_file);
                final NumberProgressBar numberProgressBar = inflaterView.findViewById(R.id.number_progress_bar);
                // Progress is set as a percentage, so the maximum is 100 whatever the file count.
                numberProgressBar.setMax(100);
                final ProgressBar progressBar = inflaterView.findViewById(R.id.pb_dialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The dialog stays open until a completion path calls setCancelable(true), so it
                // cannot be dismissed in the middle of a copy.
                builder.setCancelable(false);
                builder.setView(inflaterView);
                final AlertDialog dialog = builder.create();
                dialog.show();
                // The check icon from a previous run is hidden before this run can show it again.
                progressComplete.setVisibility(View.INVISIBLE);

                final String folderPath = FileUtils.getAppDataDir(getContext()) + getString(R.string.app_folder) + File.separator + getString(R.string.gpx_folder);
                // With no GPX folder there is nothing to count. The dialog goes straight to its
                // finished state, with zero counts, a full bar and the completion animation, and
                // no thread is started.
                if (!FileUtils.exists(folderPath)) {
                    tvFileCount.setText("0/0");
                    tvFileName.setText("N/A");
                    fileText.setText("0");
                    dbText.setText("0");
                    numberProgressBar.setProgress(100);
                    progressBar.setVisibility(View.INVISIBLE);
                    dialog.setCancelable(true);
                    progressComplete.setVisibility(View.VISIBLE);
                    progressComplete.animator.start();
                } else {
                    // Counting and copying run off the UI thread; BackupTask posts every view
                    // change back through the activity.
                    new Thread(new BackupTask(BackupFragment.this, folderPath, dbText, fileText, progressBar, numberProgressBar, dialog)).start();
                }

            }
        });

        return v;
    }

}
