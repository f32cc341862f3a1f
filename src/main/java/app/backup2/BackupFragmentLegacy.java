/*
 * Backup screen that copies the GPX folder with FileUtils.copyDirectory into a folder under
 * external storage's Download directory, with no Android version check. A click opens the same
 * non-cancelable progress dialog, and a missing folder finishes it at once. Otherwise a new thread
 * counts the files, posts the totals to the UI and then copies. During the copy,
 * LegacyRestoreHolder turns each copied-file report into a RestoreStepUpdater on the UI thread.
 * The views are final locals captured by the listeners and handed to the holder, not fields of the
 * fragment.
 */
package app.backup2;

import android.app.Activity;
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
import app.track.FileUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import common.text.view.format.StringUtils;

import java.io.File;

import luo.customview.HookIcon;
import luo.speedometergpspro.R;

public class BackupFragmentLegacy extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_backup, container, false);
        final TextView tvFileName = v.findViewById(R.id.tv_file_name);
        final TextView tvFileCount = v.findViewById(R.id.tv_file_count);
        final HookIcon progressComplete = v.findViewById(R.id.progress_complete);
        ImageButton backupButton = v.findViewById(R.id.ib_backup);

        backupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Repeated taps on the same button id are ignored by ClickFilter, so a burst of
                // taps starts one copy.
                if (ClickFilter.isFastClick(v.getId())) {
                    return;
                }

                View inflaterView = inflater.inflate(R.layout.dialog_backup_android_q, null);
                final TextView dbText = inflaterView.findViewById(R.id.tv_database);
                final TextView fileText = inflaterView.findViewById(R.id.tv_file);
                final NumberProgressBar numberProgressBar = inflaterView.findViewById(R.id.number_progress_bar);
                // Progress is a percentage: RestoreStepUpdater sets step*100/total, which reaches
                // 100 on the last file.
                numberProgressBar.setMax(100);
                final ProgressBar progressBar = inflaterView.findViewById(R.id.pb_dialog);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The dialog is not cancelable until a finish path below enables it, so it cannot
                // be dismissed mid-copy.
                builder.setCancelable(false);
                LayoutInflater.from(getContext());
                builder.setView(inflaterView);
                final AlertDialog dialog = builder.create();
                dialog.show();
                // Hides the check icon left from an earlier run before this one starts.
                progressComplete.setVisibility(View.INVISIBLE);

                final String folderPath = FileUtils.getAppDataDir(getContext()) + getString(R.string.app_folder) + File.separator + getString(R.string.gpx_folder);
                // Missing source folder: the dialog shows 0/0, N/A and a full bar, then finishes
                // immediately without a thread.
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
                    // Taken here, on the UI thread: once the fragment is detached, getActivity()
                    // is null and getString throws on the copy thread.
                    final Activity activity = getActivity();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // FileUtils.copyCount is static and shared, so it is reset before this
                            // run counts and copies.
                            FileUtils.copyCount = 0;
                            // Counting walks the folder on disk, so it runs on the worker thread.
                            // The result drives both the dialog text and the divisor for progress.
                            final int count = FileUtils.countFiles(folderPath);
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // The database count view receives the file count; the
                                    // copied-file view starts at 0.
                                    StringUtils.setProgressText(StringUtils.newBuilder(""), count, dbText);
                                    fileText.setText("0");
                                    // An empty folder finishes the dialog here, on the UI thread,
                                    // while the worker thread returns below.
                                    if (count == 0) {
                                        progressBar.setVisibility(View.INVISIBLE);
                                        tvFileCount.setText("0/0");
                                        tvFileName.setText("N/A");
                                        numberProgressBar.setProgress(100);
                                        dialog.setCancelable(true);
                                        progressComplete.setVisibility(View.VISIBLE);
                                        progressComplete.animator.start();

                                    }
                                }
                            });
                            // Returning on zero files means LegacyRestoreHolder is never built
                            // with total 0, so the step*100/total division never sees a zero
                            // divisor.
                            if (count == 0) {
                                return;
                            }

                            String downloadDirPath = FileUtils.getExternalStorageDir() + "Download" + File.separator + "luo.speedometergpspro" + File.separator + activity.getString(R.string.gpx_folder);
                            // copyDirectory runs on this worker thread and reports each file
                            // through the holder. The count taken above decides which step equals
                            // total and so finishes the dialog.
                            FileUtils.copyDirectory(folderPath, downloadDirPath, new LegacyRestoreHolder(BackupFragmentLegacy.this, count,
                                    progressBar, tvFileCount, tvFileName, fileText, numberProgressBar, dialog, progressComplete));
                        }
                    }).start();
                }

            }
        });

        return v;
    }

    // Copy callback; each step is shown on the UI thread by RestoreStepUpdater
    static class LegacyRestoreHolder implements FileUtils.CopyListener {
        /**
         * Held only to reach getActivity() when a step arrives, so each update is either posted or
         * dropped.
         */
        final BackupFragmentLegacy fragment;
        /**
         * File count from countFiles; it is at least 1 here, because the zero case returns before
         * the holder is made.
         */
        final int total;
        final ProgressBar progressBar;
        final TextView tvFileCount;
        final TextView tvFileName;
        final TextView fileText;
        final NumberProgressBar numberProgressBar;
        final AlertDialog dialog;
        final HookIcon progressComplete;

        LegacyRestoreHolder(BackupFragmentLegacy fragment, int total, ProgressBar progressBar, TextView tvFileCount,
                            TextView tvFileName, TextView fileText, NumberProgressBar numberProgressBar,
                            AlertDialog dialog, HookIcon progressComplete) {
            this.fragment = fragment;
            this.total = total;
            this.progressBar = progressBar;
            this.tvFileCount = tvFileCount;
            this.tvFileName = tvFileName;
            this.fileText = fileText;
            this.numberProgressBar = numberProgressBar;
            this.dialog = dialog;
            this.progressComplete = progressComplete;
        }

        @Override
        public void onNewFile(int number, String fileName) {
            // Each progress report turns into one UI-thread update; callbacks may arrive from the
            // copy thread.
            // getActivity() is null once the fragment is detached; the step is dropped then.
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new RestoreStepUpdater(this, number, fileName));
            }
        }
    }


}
